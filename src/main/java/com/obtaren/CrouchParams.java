/*
 * Holds the tuning constants for a crouch pose and its leg, arm, torso, ladder, air and landing
 * motion, and works out from the thigh, shin and lean angles how far the model sinks when
 * crouched. The degree angles are turned into radians, and the leg and torso drop in model pixels
 * is found with cosines. That drop is then scaled to blocks and taken off the standing height and
 * eye height to give the crouch height and crouch eye height.
 */
package com.obtaren;

public final class CrouchParams {
    /**
     * Private so the class is only ever a holder of static values and cannot be instantiated.
     */
    private CrouchParams() {}

    /**
     * Thigh and shin angles set the hip drop below, so raising either one lowers the crouch
     * height.
     */
    public static final float THIGH_DEG = 78f;
    public static final float SHIN_DEG = 44f;

    /**
     * Forward torso lean, which adds to the head drop through 12 * (1 - cos(lean)).
     */
    public static final float LEAN_DEG = 36.0F;
    public static final float STANCE_EXTRA_PX = 1.2F;
    public static final float KNEE_OUT_DEG = 12f;
    public static final float BACK_BIAS_PX = 1.8f;

    public static final float AIR_THIGH_DEG = 60.0F;
    public static final float AIR_BEND_DEG = 105.0F;
    public static final float AIR_LEAN_DEG = 12.0F;

    public static final float GAIT_AMP_BOOST = 3.0F;
    public static final float GAIT_THIGH = 0.34F;
    public static final float GAIT_KNEE = 0.62F;
    public static final float RIGHT_READY_X = -0.78f;
    public static final float RIGHT_READY_BEND = 1.0F;
    public static final float LEFT_READY_X = -0.42F;
    public static final float LEFT_READY_BEND = 0.75F;
    public static final float ARM_BLEND_TICKS = 5.0F;
    public static final float EMPTY_RIGHT_X = -0.10F;
    public static final float EMPTY_LEFT_X = -0.08f;
    public static final float EMPTY_BEND = 0.30F;
    public static final float ARM_SWING_EMPTY = 0.45F;
    public static final float ITEM_BLEND_TICKS = 5.0F;
    public static final float ARM_BREATH = 0.035F;
    public static final float ARM_BREATH_SPEED = 0.09f;
    public static final float ARM_SWING = 0.16F;
    public static final float ARM_BEND_SWING = 0.18F;
    public static final float ARM_AIR_LIFT = 0.22f;
    public static final float ARM_LAND_DIP = 0.28f;
    public static final float STRIDE_THIGH = 0.64F;
    public static final float STANCE_KNEE = 0.08f;
    public static final float SWING_KNEE = 1.08f;
    public static final float IDLE_TH = 0.02f;
    public static final float IDLE_KNEE = 0.03f;
    public static final float IDLE_STANCE_PX = 0.2f;
    public static final float STRAFE_STEP_ROLL = 0.24f;
    public static final float STRAFE_STANCE_PX = 0.6f;
    public static final float IDLE_LEAN = 0.03f;
    public static final float RUN_LEAN = 0.10F;
    public static final float BOB_PX = 0.7F;
    public static final float STRAFE_LEAN = 0.06f;
    public static final float BRAKE_THRESHOLD = 0.45f;
    public static final float BRAKE_TICKS = 7.0F;
    public static final float BRAKE_ROLL = 0.42f;

    public static final float BRAKE_KNEE = 0.55f;
    public static final float BRAKE_STANCE_PX = 1.4F;
    public static final float BRAKE_TORSO_ROLL = 0.10f;
    public static final float BRAKE_LEAN_BACK = 0.10f;
    public static final float BRAKE_GAIT_CUT = 0.80F;
    public static final float GAIT_CYCLE_BLOCKS = 2.85F;
    public static final float FALLBACK_MAX_GROUND_SPEED = 0.3125F;
    public static final float FOLLOW_VIEW_TOLERANCE_DEG = 20.0F;

    public static final boolean NORMALIZE_BY_WEAPON = false;

    public static final float QUIET_STRIDE_CUT = 0.15f;
    public static final float QUIET_BOB_CUT = 0.6f;
    public static final boolean TACZ_UPPER_SYNC = true;
    public static final float TACZ_UPPER_REF_HZ = 1.43f;
    public static final float TACZ_CROUCH_UPPER_REF_HZ = 1.0f;
    public static final float GUN_LEG_FOLLOW = 0.3f;
    public static final float GUN_LEG_FOLLOW_MAX = 0.3f;
    public static final float LADDER_LEG_IDLE = 0.12f;
    public static final float LADDER_LEG_TH = 1.0f;
    public static final float LADDER_LEG_KNEE = 1.35f;
    public static final float LADDER_ARM_X = -2.3f;
    public static final float LADDER_ARM_SWING = 0.35f;
    public static final float LADDER_LEAN = 0.14f;
    public static final float LADDER_CYCLE_BLOCKS = 0.9f;
    public static final float AIR_LEAD_TH = 0.55f;
    public static final float AIR_LEAD_KNEE = 1.1f;
    public static final float AIR_TRAIL_TH = 0.15f;
    public static final float AIR_TRAIL_KNEE = 1.5f;
    public static final float AIR_LEAN_STAND = 0.18f;
    public static final float LAND_THIGH = 0.7f;
    public static final float LAND_KNEE = 1.3f;
    public static final float LAND_LEAN = 0.15f;
    public static final float LAND_TICKS = 8.0f;
    public static final float AIR_DURATION_TICKS = 3.0f;
    public static final float DURATION_TICKS = 6.0f;
    public static final float CAMERA_EYE_LERP = 0.3f;

    /**
     * These are not compile-time constants, so they are filled in when the class initializes, in
     * textual order; they must stay above the drop computations that read them.
     */
    public static final float THIGH_RAD = (float) Math.toRadians(THIGH_DEG);
    public static final float SHIN_RAD = (float) Math.toRadians(SHIN_DEG);
    public static final float LEAN_RAD = (float) Math.toRadians(LEAN_DEG);
    public static final float KNEE_OUT_RAD = (float) Math.toRadians(KNEE_OUT_DEG);
    public static final float AIR_THIGH_RAD = (float) Math.toRadians(AIR_THIGH_DEG);
    public static final float AIR_BEND_RAD = (float) Math.toRadians(AIR_BEND_DEG);
    public static final float AIR_LEAN_RAD = (float) Math.toRadians(AIR_LEAN_DEG);

    /**
     * A model pixel is 1/16 of a block at this scale, so a pixel drop becomes blocks as px * 15/16
     * / 16.
     */
    private static final float MODEL_SCALE = 15.0F / 16.0F;
    private static final float STAND_HEIGHT = 1.8F;
    private static final float STAND_EYE_HEIGHT = 1.62F;

    // 12px leg split into two 6px segments (thigh and shin)
    public static final float HIP_DROP_PX = 12f
            - 6f * (float) Math.cos(THIGH_RAD)
            - 6f * (float) Math.cos(SHIN_RAD);
    // 12px torso leaning forward adds to the hip drop
    public static final float HEAD_DROP_PX = HIP_DROP_PX
            + 12f * (1f - (float) Math.cos(LEAN_RAD));
    /**
     * Worked through, the hip drop is 12 - 6*cos78 - 6*cos44, about 12 - 1.25 - 4.32 = 6.44 px.
     * The lean adds 12*(1 - cos36), about 2.29, for a head drop near 8.73 px. That gives 8.73 *
     * 0.9375 / 16, about 0.51 blocks.
     */
    public static final float DROP_BLOCKS = HEAD_DROP_PX * MODEL_SCALE / 16f;

    /**
     * With a drop of about 0.51 blocks this gives roughly 1.29 for the height and 1.11 for the eye
     * height.
     */
    public static final float CROUCH_HEIGHT = STAND_HEIGHT - DROP_BLOCKS;
    public static final float CROUCH_EYE_HEIGHT = STAND_EYE_HEIGHT - DROP_BLOCKS;
    /**
     * Literal values, not derived from the leg geometry above.
     */
    public static final float VANILLA_CROUCH_EYE_HEIGHT = 1.27f;
    public static final float VANILLA_CROUCH_HEIGHT = 1.5F;

}
