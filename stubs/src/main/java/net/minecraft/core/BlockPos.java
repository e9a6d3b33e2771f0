package net.minecraft.core;

/** Stand-in for Minecraft's BlockPos: a block's whole coordinates, equal by value. */
public record BlockPos(int x, int y, int z) {
}
