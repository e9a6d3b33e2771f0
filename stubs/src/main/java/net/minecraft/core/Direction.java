package net.minecraft.core;

/** Stand-in for Minecraft's Direction, horizontal ones only, with the yaw each one faces. */
public enum Direction {
    NORTH(180f), SOUTH(0f), WEST(90f), EAST(270f);

    private final float yRot;

    Direction(float yRot) {
        this.yRot = yRot;
    }

    /** opposite: each one's opposite stands beside it in the list */
    public Direction m_122424_() {
        return values()[ordinal() ^ 1];
    }

    /** toYRot */
    public float m_122435_() {
        return yRot;
    }
}
