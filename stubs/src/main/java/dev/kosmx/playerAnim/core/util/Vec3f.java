package dev.kosmx.playerAnim.core.util;

/** Stand-in for playerAnimator's Vec3f: three floats. */
public class Vec3f {
    private final float x, y, z;

    public Vec3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
