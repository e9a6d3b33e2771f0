/*
 * Calls throw while anim is unset; playerAnimator's modifier then reads as inactive and passes
 * values unchanged.
 */
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

/** Stand-in for playerAnimator's AbstractModifier: wraps an animation and passes everything on. */
public abstract class AbstractModifier implements IAnimation {
    protected IAnimation anim;

    public void setAnim(IAnimation anim) {
        this.anim = anim;
    }

    @Override
    public void tick() {
        anim.tick();
    }

    @Override
    public boolean isActive() {
        return anim.isActive();
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        return anim.get3DTransform(modelName, type, tickDelta, value0);
    }

    @Override
    public void setupAnim(float tickDelta) {
        anim.setupAnim(tickDelta);
    }
}
