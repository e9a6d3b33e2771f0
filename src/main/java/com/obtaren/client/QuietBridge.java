package com.obtaren.client;

import net.minecraft.client.player.AbstractClientPlayer;

/** Quiet walking: anything short of sprinting, which shows the full stride and bob. */
public final class QuietBridge {
    private QuietBridge() {}

    public static boolean isQuiet(AbstractClientPlayer player) {
        return !player.m_20142_();
    }
}
