package net.minecraft.client.renderer;

/** Stand-in for Minecraft's MultiBufferSource: where a render's vertices would go. */
public interface MultiBufferSource {
}
