package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

/** Stand-in for playerAnimator's IAnimation: a layer that is ticked and turns bone values. */
public interface IAnimation {
    default void tick() {
    }

    boolean isActive();

    /** The bone's value after this layer, given the value from the layers below. */
    Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0);

    void setupAnim(float tickDelta);
}
