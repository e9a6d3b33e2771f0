package net.minecraft.util;

/** Stand-in for Minecraft's Mth: the math helpers the mod calls. */
public final class Mth {
    private Mth() {}

    /** rotLerp: from a toward b by delta, along the shorter way round. */
    public static float m_14189_(float delta, float a, float b) {
        return a + delta * m_14177_(b - a);
    }

    /** clamp */
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** wrapDegrees: into -180..180 */
    public static float m_14177_(float degrees) {
        float f = degrees % 360f;
        if (f >= 180f) f -= 360f;
        if (f < -180f) f += 360f;
        return f;
    }
}
