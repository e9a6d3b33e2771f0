package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's AbstractClientPlayer: any player the client draws. */
public class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(Level level) {
        super(level);
    }
}
