package net.minecraft.client.player;

import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's LocalPlayer: the player this client controls, with its input. */
public class LocalPlayer extends AbstractClientPlayer {
    /** input */
    public final Input f_108618_ = new Input();

    public LocalPlayer(Level level) {
        super(level);
    }
}
