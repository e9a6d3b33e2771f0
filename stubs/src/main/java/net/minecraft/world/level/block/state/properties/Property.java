package net.minecraft.world.level.block.state.properties;

/** Stand-in for Minecraft's block state Property: a key into a BlockState's values. */
public class Property<T extends Comparable<T>> {
}
