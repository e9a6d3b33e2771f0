package net.minecraft.world.entity.player;

/** Stand-in for Minecraft's Abilities: whether the player flies. */
public class Abilities {
    public boolean f_35935_;
}
