/*
 * Checks TaczHotbarShowMixin's return handler by calling it through reflection on a Display
 * subclass that counts how often its offhand display is asked for. Each call wraps an original
 * return value in a CallbackInfoReturnable, as Mixin does at RETURN. The test then reads back
 * whatever value the handler leaves.
 */
package com.obtaren.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import it.unimi.dsi.fastutil.ints.Int2ObjectArrayMap;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class TaczHotbarShowMixinTest {

    /** A gun display with the mixin applied. */
    public static class Display extends TaczHotbarShowMixin {
        Object offhand;
        int asked;

        public Object getOffhandShow() {
            asked++;
            return offhand;
        }
    }

    /** getHotbarShow returning original, as Mixin calls the handler at its RETURN. */
    private static Int2ObjectArrayMap<Object> hotbarShow(Display display, Int2ObjectArrayMap<Object> original) throws Exception {
        // The handler is private, so it is looked up by name and made accessible.
        Method handler = TaczHotbarShowMixin.class.getDeclaredMethod("cs2$hotbarFallback", CallbackInfoReturnable.class);
        handler.setAccessible(true);
        CallbackInfoReturnable<Int2ObjectArrayMap<Object>> cir = new CallbackInfoReturnable<>("getHotbarShow", true, original);
        handler.invoke(display, cir);
        return cir.getReturnValue();
    }

    @Test
    void emptyHotbarDisplayUsesTheOffhandOneInAllNineSlots() throws Exception {
        Display display = new Display();
        Int2ObjectArrayMap<Object> empty = new Int2ObjectArrayMap<>();
        // With no offhand display, an empty original comes back unchanged and nothing is kept, so
        // each call asks again.
        assertSame(empty, hotbarShow(display, empty));
        assertSame(empty, hotbarShow(display, empty));
        assertEquals(2, display.asked, "no offhand display: nothing cached, asked again");

        display.offhand = "offhand";
        // Once an offhand display exists, an empty original is replaced by a map holding it in
        // slots 0 to 8.
        Int2ObjectArrayMap<Object> fallback = hotbarShow(display, empty);
        assertEquals(9, fallback.size());
        for (int slot = 0; slot < 9; slot++) assertSame("offhand", fallback.get(slot));
        // The built map is kept: a later call returns it even for a null original, without asking,
        // so asked stays at 3.
        assertSame(fallback, hotbarShow(display, null));
        assertEquals(3, display.asked);

        Int2ObjectArrayMap<Object> own = new Int2ObjectArrayMap<>();
        own.put(0, "own");
        // A non-empty original is returned as is.
        assertSame(own, hotbarShow(display, own));
    }
}
