package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

/** Stand-in for Minecraft's HorizontalDirectionalBlock: its FACING property. */
public abstract class HorizontalDirectionalBlock {
    public static final Property<Direction> f_54117_ = new Property<>();
}
