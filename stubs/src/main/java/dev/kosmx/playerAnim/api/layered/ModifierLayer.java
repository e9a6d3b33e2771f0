/*
 * Here the animation is fixed at construction and modifiers can only be appended. playerAnimator's
 * ModifierLayer can also replace the animation and remove modifiers.
 */
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for playerAnimator's ModifierLayer: an animation reached through a chain of modifiers. */
public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private final List<AbstractModifier> modifiers = new ArrayList<>();
    private final T animation;

    public ModifierLayer(T animation) {
        this.animation = animation;
    }

    public T getAnimation() {
        return animation;
    }

    /** The new modifier wraps the animation, and the one that was last now wraps it. */
    public void addModifierLast(AbstractModifier modifier) {
        modifier.setAnim(animation);
        if (!modifiers.isEmpty()) modifiers.get(modifiers.size() - 1).setAnim(modifier);
        modifiers.add(modifier);
    }

    private IAnimation outer() {
        return modifiers.isEmpty() ? animation : modifiers.get(0);
    }

    @Override
    public void tick() {
        outer().tick();
    }

    @Override
    public boolean isActive() {
        return outer().isActive();
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        return outer().get3DTransform(modelName, type, tickDelta, value0);
    }

    @Override
    public void setupAnim(float tickDelta) {
        outer().setupAnim(tickDelta);
    }
}
