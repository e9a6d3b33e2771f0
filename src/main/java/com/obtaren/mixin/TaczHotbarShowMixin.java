/*
 * Hooks the gun display class's hotbar lookup so that, when it returns null or an empty map, the
 * result is replaced by a map that gives the offhand display to hotbar slots 0 through 8. The
 * replacement map is built once per instance and cached. The reflective handle for the offhand
 * getter is resolved once and shared by all instances.
 */
package com.obtaren.mixin;

import it.unimi.dsi.fastutil.ints.Int2ObjectArrayMap;

import java.lang.reflect.Method;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Marks the target class as optional, and require = 0 lets the injection be skipped without error.
 */
@Pseudo
@Mixin(targets = "com.tacz.guns.client.resource.GunDisplayInstance", remap = false)
public abstract class TaczHotbarShowMixin {

    @Unique
    private Int2ObjectArrayMap<Object> cs2$fallback;
    @Unique
    private static Method cs2$getOffhandShow;
    /**
     * Set before the lookup is tried, so a failed lookup is never retried and leaves the handle
     * null.
     */
    @Unique
    private static boolean cs2$resolved;

    // When no hotbar display is defined, reuse the offhand display for all nine slots
    @Inject(method = "getHotbarShow", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void cs2$hotbarFallback(CallbackInfoReturnable<Int2ObjectArrayMap<Object>> cir) {
        Int2ObjectArrayMap<Object> original = cir.getReturnValue();
        if (original != null && !original.isEmpty()) {
            return;
        }
        if (cs2$fallback == null) {
            Object offhand = cs2$readOffhandShow();
            // A null offhand leaves the original result in place, and the next call tries again
            // because nothing is cached.
            if (offhand == null) {
                return;
            }
            Int2ObjectArrayMap<Object> map = new Int2ObjectArrayMap<>();
            for (int slot = 0; slot < 9; slot++) {
                map.put(slot, offhand);
            }
            cs2$fallback = map;
        }
        // Every later empty lookup on this instance returns the same cached map object.
        cir.setReturnValue(cs2$fallback);
    }

    // Looked up reflectively once; yields null if the method is missing or fails
    @Unique
    private Object cs2$readOffhandShow() {
        try {
            if (!cs2$resolved) {
                cs2$resolved = true;
                cs2$getOffhandShow = getClass().getMethod("getOffhandShow");
            }
            return cs2$getOffhandShow == null ? null : cs2$getOffhandShow.invoke(this);
        } catch (Throwable t) {
            return null;
        }
    }
}
