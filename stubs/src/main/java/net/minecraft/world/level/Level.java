package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's Level: the blocks the host placed; elsewhere a state with no properties. */
public class Level {
    public final Map<BlockPos, BlockState> blocks = new HashMap<>();

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, new BlockState());
    }
}
