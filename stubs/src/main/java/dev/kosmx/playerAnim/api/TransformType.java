package dev.kosmx.playerAnim.api;

/** Stand-in for playerAnimator's TransformType: which of a bone's values is asked for. */
public enum TransformType {
    POSITION, ROTATION, BEND
}
