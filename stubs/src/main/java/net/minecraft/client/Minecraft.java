package net.minecraft.client;

/** Stand-in for Minecraft's client: the frame's partial tick, which the host sets before a render. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public float partialTick = 1f;

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** getFrameTime */
    public float m_91296_() {
        return partialTick;
    }
}
