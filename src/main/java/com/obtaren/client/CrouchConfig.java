/*
 * Declares the client Forge config with one setting, backGunTwist, a double limited to 0 through 1
 * with default 1. The mod constructor registers SPEC, and backGunTwist() reads the current value
 * as a float.
 */
package com.obtaren.client;

import net.minecraftforge.common.ForgeConfigSpec;

/** Client settings. */
public final class CrouchConfig {
    private CrouchConfig() {}

    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.DoubleValue BACK_GUN_TWIST = BUILDER
            .comment("How much of the torso twist guns worn on the back follow (0 none, 1 all)")
            .defineInRange("backGunTwist", 1.0, 0.0, 1.0);

    public static final ForgeConfigSpec SPEC = BUILDER.build();

    public static float backGunTwist() {
        return BACK_GUN_TWIST.get().floatValue();
    }
}
