package net.minecraft.client.player;

/** Stand-in for Minecraft's Input: left and forward impulses (-1..1) and the jump key. */
public class Input {
    public float f_108566_, f_108567_;
    public boolean f_108572_;
}
