package net.minecraft.resources;

/** Stand-in for Minecraft's ResourceLocation: a namespaced id, equal by value. */
public record ResourceLocation(String namespace, String path) {
}
