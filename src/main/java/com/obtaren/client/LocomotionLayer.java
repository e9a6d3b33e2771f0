/*
 * Drives a procedural player pose as an animation layer. tick() runs once per game tick and moves
 * a set of prev/cur blend weights, a gait phase, a brake impulse and a landing impulse toward
 * targets taken from the player's motion and state. compute() interpolates those pairs at the
 * render partial tick into shared pose values such as lean, drop, hipZ and per-leg angles.
 * get3DTransform and applyTorsoTransform read those values to build each body part's transform.
 * applyFacing and restoreFacing wrap rendering to temporarily rewrite the player's yaw fields.
 * syncTaczUpper ties the playback speed of another mod's upper-body layer to walking cadence.
 */
package com.obtaren.client;

import com.obtaren.CrouchParams;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.SpeedModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import java.lang.reflect.Method;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.ModList;

import org.joml.Matrix3f;
import org.joml.Quaternionf;

/**
 * isActive always returns true and setupAnim does nothing, so all per-frame work happens in
 * compute(), which each get3DTransform call runs again with its own tickDelta.
 */
public class LocomotionLayer implements IAnimation {

    public static final ResourceLocation ID = new ResourceLocation("obtaren", "locomotion");

    private static final float TWO_PI = (float) Math.PI * 2f;

    private final AbstractClientPlayer player;

    /**
     * Each Prev/Cur pair works the same way: tick copies Cur into Prev and then steps Cur toward a
     * target, and rendering lerps between the two with the partial tick so the motion stays smooth
     * between ticks.
     */
    private float crouchPrev, crouchCur;
    private float airPrev, airCur;
    // 1 unless a gun is held: weight of the procedural arm pose
    private float armPrev, armCur;
    private float itemPrev, itemCur;
    private float dirXPrev, dirX, dirZPrev, dirZ;
    private float landPrev, landCur;
    private float brakePrev, brakeCur, brakeSide, brakeFwd;
    /**
     * Horizontal displacement of the previous tick, kept as the reference direction for brake
     * detection.
     */
    private double pvx, pvz;
    /**
     * Largest per-tick downward displacement in the current airborne stretch; used only when the
     * move state is absent.
     */
    private float fallMax;
    private boolean wasAir;
    /**
     * Only updated on the ground, so the foot chosen at takeoff stays the leading foot for the
     * whole jump.
     */
    private boolean leadLeft = true;

    /**
     * Seeds the last position on the first tick so the first delta is zero rather than the full
     * world position.
     */
    private boolean posInit;
    private double lastX, lastY, lastZ;

    private float quietPrev, quietCur;

    /**
     * Remembers which layer instance already got the speed modifier, so the modifier is added once
     * per instance.
     */
    private ModifierLayer<?> taczUpperLayer;
    private SpeedModifier taczUpperSpeed;
    private float taczUpperSpeedCur = 1f;

    /**
     * ladderYaw stays NaN when the ladder block has no horizontal facing, which turns off ladder
     * facing and leg turning.
     */
    private float ladderPrev, ladderCur, ladderPhPrev, ladderPhCur;
    private float ladderYaw = Float.NaN;
    // body/head yaw overridden while rendering, restored afterwards
    private boolean facingOverridden;
    private float savedBody, savedBodyO, savedHead, savedHeadO;
    /**
     * Filled at the start of every tick; present, onLadder, counterStrafing, bhop and landImpact
     * are read from it.
     */
    private final MoveBridge.State mv = new MoveBridge.State();

    /**
     * r is the run blend and phase is the gait phase counted in stride cycles.
     */
    private float rPrev, rCur, phasePrev, phaseCur;

    private float gunLegYaw;

    /**
     * Render-time outputs that compute writes and that get3DTransform, the upper* helpers and
     * applyTorsoTransform read.
     */
    private float lean;
    private float drop;
    private float hipZ;
    private float crouchP;
    private float armP, itemP;
    private float bodyRoll;
    private float ladderL, ladderPh;

    private float legsToWall;

    private float armSwing, armBreath, armAir, armLand, armRun;

    /**
     * Captured from the torso part's own transform; torsoTwist is its incoming y rotation, read by
     * the next compute, and the Seen flags stay true once they are set.
     */
    private final float[] torsoPos = new float[3];
    private final float[] torsoRot = new float[3];
    private boolean torsoPosSeen, torsoRotSeen;
    private float torsoTwist;

    /**
     * Per-leg arrays, index 0 for the left leg and 1 for the right.
     */
    private final float[] legTh = new float[2];
    private final float[] legKnee = new float[2];
    private final float[] legRoll = new float[2];
    private final float[] legYaw = new float[2];
    private final float[] legStance = new float[2];

    public LocomotionLayer(AbstractClientPlayer player) {
        this.player = player;
    }

    private boolean wantsCrouch() {
        return player.m_6047_() && !player.m_20159_();
    }

    /**
     * Static, so the reflective lookup is shared by every instance and done at most once.
     */
    private static Method holdGunMethod;
    private static boolean holdGunResolved;

    /**
     * Finds the static mainhandHoldGun(LivingEntity) method by reflection, only when the "tacz"
     * mod is loaded. The flag is set before the lookup so a failed lookup is never retried; a
     * missing method or any invoke error gives false.
     */
    private boolean holdsGun() {
        if (!holdGunResolved) {
            holdGunResolved = true;
            if (ModList.get().isLoaded("tacz")) {
                try {
                    holdGunMethod = Class.forName("com.tacz.guns.api.item.IGun")
                            .getMethod("mainhandHoldGun", LivingEntity.class);
                } catch (Throwable ignored) {
                    holdGunMethod = null;
                }
            }
        }
        if (holdGunMethod == null) return false;
        try {
            // A null receiver works only because the method is static; the cast unboxes the
            // returned Boolean.
            return (boolean) holdGunMethod.invoke(null, player);
        } catch (Throwable t) {
            return false;
        }
    }

    public void tick() {
        // Must run first because the ladder, brake and landing steps below read mv.
        MoveBridge.read(player, mv);

        crouchPrev = crouchCur;
        // The step is the reciprocal of DURATION_TICKS, so a full 0→1 crouch blend takes that many
        // ticks; AIR, ARM and ITEM blends follow the same rule.
        crouchCur = approach(crouchCur, wantsCrouch() ? 1f : 0f, 1f / CrouchParams.DURATION_TICKS);

        // airborne unless on ground, in water or flying
        boolean air = !player.m_20096_() && !player.m_20069_() && !player.m_150110_().f_35935_;
        airPrev = airCur;
        airCur = approach(airCur, air ? 1f : 0f, 1f / CrouchParams.AIR_DURATION_TICKS);
        armPrev = armCur;
        // Inverted target: the arm weight falls to 0 while a gun is held.
        armCur = approach(armCur, holdsGun() ? 0f : 1f, 1f / CrouchParams.ARM_BLEND_TICKS);

        ladderPrev = ladderCur;
        boolean onLadder = mv.onLadder || (player.m_6147_() && !player.m_20096_());
        // A step of 0.25 per tick takes the ladder blend fully in or out in four ticks.
        ladderCur = approach(ladderCur, onLadder ? 1f : 0f, 0.25f);
        // ladderYaw is refreshed only while climbing, so the last value remains in use while the
        // blend fades out.
        if (onLadder) {
            // yaw that faces the ladder block
            BlockState st = player.m_9236_().m_8055_(player.m_20183_());
            ladderYaw = st.m_61138_(HorizontalDirectionalBlock.f_54117_)
                    ? st.m_61143_(HorizontalDirectionalBlock.f_54117_)
                    .m_122424_().m_122435_() : Float.NaN;
        }
        itemPrev = itemCur;
        itemCur = approach(itemCur, player.m_21205_().m_41619_() ? 0f : 1f, 1f / CrouchParams.ITEM_BLEND_TICKS);

        // horizontal speed
        double px = player.m_20185_(), py = player.m_20186_(), pz = player.m_20189_();
        if (!posInit) {
            lastX = px;
            lastY = py;
            lastZ = pz;
            posInit = true;
        }
        // Per-tick displacement in blocks; dy later feeds the ladder phase and the fall size.
        double dx = px - lastX, dz = pz - lastZ, dy = py - lastY;
        lastX = px;
        lastY = py;
        lastZ = pz;
        double speed = Math.sqrt(dx * dx + dz * dz);

        // run blend from relative speed (similar for walk and crouch)
        rPrev = rCur;
        // The target is capped at 1.3, letting strides exceed the reference speed by up to 30%;
        // the step is 0.4 per tick.
        rCur = approach(rCur, (float) Math.min(1.3, speed / CrouchParams.FALLBACK_MAX_GROUND_SPEED), 0.4f);

        // accumulate gait phase from speed; it also decides which foot leads in a jump
        phasePrev = phaseCur;
        // Adds one cycle per GAIT_CYCLE_BLOCKS travelled and stops in the air, so the stride pose
        // and leading foot hold through a jump.
        if (!air) phaseCur += (float) (speed / CrouchParams.GAIT_CYCLE_BLOCKS);
        // Both values shift by the same whole number, so the fractional phase and their
        // interpolation keep going without a jump, while float precision stays bounded.
        if (phaseCur > 1000f) {
            phaseCur -= 1000f;
            phasePrev -= 1000f;
        }

        quietPrev = quietCur;
        quietCur = approach(quietCur, QuietBridge.isQuiet(player) ? 1f : 0f, 0.2f);

        // Runs after crouchCur is updated because it picks its reference rate from it.
        syncTaczUpper((float) speed);

        ladderPhPrev = ladderPhCur;
        // Follows vertical displacement, so climbing down runs the ladder cycle backward.
        if (onLadder) ladderPhCur += (float) (dy / CrouchParams.LADDER_CYCLE_BLOCKS);

        // forward/right relative to body yaw
        float yaw = player.f_20883_ * ((float) Math.PI / 180f);
        // Unit forward (fx, fz) and side (lx, lz) axes; at yaw 0, forward is (0, 1) and side is
        // (1, 0).
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        double lx = Math.cos(yaw), lz = Math.sin(yaw);

        // braking: speed along the previous motion dropped this tick
        brakePrev = brakeCur;
        double prevSpeed = Math.sqrt(pvx * pvx + pvz * pvz);
        boolean braked = false;
        // Only checked on the ground and above 0.08 blocks per tick of previous speed.
        if (prevSpeed > 0.08 && !air) {
            // along projects this tick's motion onto last tick's direction, and trigger is the
            // share of speed lost, clamped to 0..1. Example: prevSpeed 0.2 and along 0.05 give
            // 0.75, and a full reversal makes along negative, which clamps to 1.
            double along = (dx * pvx + dz * pvz) / prevSpeed;
            float trigger = (float) Math.min(1.0, Math.max(0.0, (prevSpeed - along) / prevSpeed));
            if (trigger > CrouchParams.BRAKE_THRESHOLD) {
                brakeCur = Math.max(brakeCur, trigger);
                // Side and forward parts of the previous direction; a sign is kept only above 0.3,
                // so a diagonal stop sets both.
                float ps = (float) ((pvx * lx + pvz * lz) / prevSpeed);
                float pf = (float) ((pvx * fx + pvz * fz) / prevSpeed);
                brakeSide = Math.abs(ps) > 0.3f ? Math.signum(ps) : 0f;
                brakeFwd = Math.abs(pf) > 0.3f ? Math.signum(pf) : 0f;
                braked = true;
            }
        }
        // Counter-strafing forces a full brake each tick, but the direction is refreshed only
        // while the brake is below 0.5, so a held counter-strafe keeps its first direction.
        if (mv.counterStrafing && !air) {
            if (brakeCur < 0.5f && prevSpeed > 0.03) {
                float ps = (float) ((pvx * lx + pvz * lz) / prevSpeed);
                float pf = (float) ((pvx * fx + pvz * fz) / prevSpeed);
                brakeSide = Math.abs(ps) > 0.3f ? Math.signum(ps) : 0f;
                brakeFwd = Math.abs(pf) > 0.3f ? Math.signum(pf) : 0f;
            }
            brakeCur = 1f;
            braked = true;
        }
        // Without a new trigger the brake decays linearly to zero over BRAKE_TICKS.
        if (!braked) brakeCur = Math.max(0f, brakeCur - 1f / CrouchParams.BRAKE_TICKS);
        // Saved only after the brake test so that test compares against last tick.
        pvx = dx;
        pvz = dz;

        // smoothed movement direction
        dirXPrev = dirX;
        dirZPrev = dirZ;
        // Below 0.01 blocks per tick the heading is held, so standing still keeps the last
        // direction.
        if (speed > 0.01) {
            float ux = (float) (dx / speed), uz = (float) (dz / speed);
            // A short vector, with squared length under 0.25 as in the zero start state, snaps to
            // the new direction; otherwise each component steps by 0.35, and the result is not
            // renormalised.
            if (dirX * dirX + dirZ * dirZ < 0.25f) {
                dirX = ux;
                dirZ = uz;
            } else {
                dirX = approach(dirX, ux, 0.35f);
                dirZ = approach(dirZ, uz, 0.35f);
            }
        }

        // cos ≥ 0 covers the first and last quarter of each cycle, so the lead foot switches twice
        // per stride.
        if (!air) leadLeft = Math.cos(TWO_PI * phaseCur) >= 0;

        // landing impulse
        landPrev = landCur;
        if (mv.present) {
            // the move state supplies the landing impact; bunny hops skip it
            landCur = Math.max(Math.max(0f, landCur - 1f / CrouchParams.LAND_TICKS), mv.bhop ? 0f : mv.landImpact);
            // Also clears a landing that is still decaying, not only the new impact.
            if (mv.bhop) landCur = 0f;
            fallMax = 0f;
            wasAir = air;
        } else {
            boolean landed = false;
            if (air) {
                fallMax = Math.max(fallMax, (float) -dy);
                wasAir = true;
            } else if (wasAir) {
                wasAir = false;
                // Falls under 0.1 blocks per tick give no landing. The strength is fallMax/0.7
                // clamped to 0.3..1, so 0.35 gives 0.5 and 0.15 gives 0.3.
                if (fallMax > 0.1f) {
                    landCur = Mth.m_14036_(fallMax / 0.7f, 0.3f, 1f);
                    landed = true;
                }
                fallMax = 0f;
            }
            if (!landed) landCur = Math.max(0f, landCur - 1f / CrouchParams.LAND_TICKS);
        }
    }

    private static final ResourceLocation TACZ_UPPER = new ResourceLocation("tacz", "loop_upper_animation");

    /**
     * Scales the playback speed of the other layer to walking cadence through one SpeedModifier
     * per layer instance; any exception leaves things unchanged.
     */
    private void syncTaczUpper(float speed) {
        try {
            IAnimation anim = PlayerAnimationAccess.getPlayerAssociatedData(player).get(TACZ_UPPER);
            // Returns, leaving the last speed in place, when the layer is missing or is not a
            // ModifierLayer.
            if (!(anim instanceof ModifierLayer<?> layer)) return;
            // A new layer instance gets a fresh modifier; the old one stays on the old layer.
            if (layer != taczUpperLayer) {
                taczUpperLayer = layer;
                taczUpperSpeed = new SpeedModifier(1f);
                layer.addModifierLast(taczUpperSpeed);
            }
            float target = 1f;
            // Below 0.04 blocks per tick the target is normal speed 1.
            if (speed > 0.04f) {
                // Cycles per tick times 20 ticks per second gives the cadence in Hz; its ratio to
                // the reference rate is clamped to 0.2..2, so a cadence equal to the reference
                // plays at 1.
                float cyclesPerSec = (float) (speed / CrouchParams.GAIT_CYCLE_BLOCKS) * 20f;
                float ref = (crouchCur > 0.5f) ? CrouchParams.TACZ_CROUCH_UPPER_REF_HZ : CrouchParams.TACZ_UPPER_REF_HZ;
                target = Mth.m_14036_(cyclesPerSec / ref, 0.2f, 2.0f);
            }
            // Eased by at most 0.15 per tick so gait changes do not jerk the animation.
            taczUpperSpeedCur = approach(taczUpperSpeedCur, target, 0.15f);
            taczUpperSpeed.speed = taczUpperSpeedCur;
        } catch (Throwable ignored) {
        }
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void setupAnim(float tickDelta) {
    }

    /**
     * Moves by at most step and snaps once within it: 0.2 toward 1 with step 0.25 gives 0.45, and
     * 0.9 gives 1.
     */
    private static float approach(float v, float target, float step) {
        float d = target - v;
        return Math.abs(d) <= step ? target : v + Math.signum(d) * step;
    }

    /**
     * Clamped smoothstep: 0.5 maps to 0.5 and 0.25 maps to 0.15625, easing both ends of every
     * blend.
     */
    private static float smooth(float t) {
        t = Math.max(0f, Math.min(1f, t));
        return t * t * (3f - 2f * t);
    }

    /**
     * Not clamped; callers keep t inside 0..1 themselves.
     */
    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * Ladder weight suppresses crouch and air, which in turn suppress landing and brake, so only
     * one pose family dominates at a time.
     */
    private void compute(float t) {
        float ladder = smooth(lerp(ladderPrev, ladderCur, t));
        float c = smooth(lerp(crouchPrev, crouchCur, t)) * (1f - ladder);
        // air pose blends over walk/crouch/brake/land
        float a = smooth(lerp(airPrev, airCur, t)) * (1f - ladder);
        ladderL = ladder;
        ladderPh = lerp(ladderPhPrev, ladderPhCur, t);
        float yawR = Mth.m_14189_(t, player.f_20884_, player.f_20883_) * ((float) Math.PI / 180f);
        float ddx = lerp(dirXPrev, dirX, t), ddz = lerp(dirZPrev, dirZ, t);
        // Projects the smoothed movement direction onto the same forward and side axes used in
        // tick; moving straight ahead gives fwdF 1 and strF 0.
        float fwdF = (float) (ddx * -Math.sin(yawR) + ddz * Math.cos(yawR));
        float strF = (float) (ddx * Math.cos(yawR) + ddz * Math.sin(yawR));

        float land = lerp(landPrev, landCur, t);
        float landEff = land * (1f - c);
        float b = smooth(lerp(brakePrev, brakeCur, t)) * (1f - c) * (1f - a);

        crouchP = c;
        armP = smooth(lerp(armPrev, armCur, t));
        itemP = smooth(lerp(itemPrev, itemCur, t));

        float r = Math.min(1.3f, lerp(rPrev, rCur, t));
        float ph = lerp(phasePrev, phaseCur, t);

        // The crouch gait amplitude fades in with speed and is capped at 1.
        float crouchAmp = Math.min(1f, r * CrouchParams.GAIT_AMP_BOOST); // crouch gait fades in with speed
        float quiet = smooth(lerp(quietPrev, quietCur, t));

        float rr = r * (1f - CrouchParams.BRAKE_GAIT_CUT * b) * (1f - CrouchParams.QUIET_STRIDE_CUT * quiet); // braking and quiet walking damp the stride

        // Cosine of the fractional phase, in step with the left leg's cs.
        armSwing = (float) Math.cos(TWO_PI * (ph - (float) Math.floor(ph)));
        armRun = Math.min(1f, r);
        float timeT = (player.f_19797_ + t) * CrouchParams.ARM_BREATH_SPEED;
        // Time-based breathing that fades out as running sets in.
        armBreath = (float) Math.sin(timeT) * CrouchParams.ARM_BREATH * (1f - armRun);
        armAir = a;
        armLand = land;

        // with a gun held and standing still, legs follow the torso twist
        float follow = (torsoRotSeen && Float.isFinite(torsoTwist)) ? torsoTwist : 0f;
        gunLegYaw = Mth.m_14036_(follow * CrouchParams.GUN_LEG_FOLLOW, -CrouchParams.GUN_LEG_FOLLOW_MAX, CrouchParams.GUN_LEG_FOLLOW_MAX) * (1f - armP)
                * (1f - Math.min(1f, r)) * (1f - ladder) * (1f - a) * (1f - c);

        float height0 = 0f, height1 = 0f, zSum = 0f;
        for (int i = 0; i < 2; i++) {
            boolean left = (i == 0);
            // The right leg runs half a cycle behind the left.
            float phi = ph + (left ? 0f : 0.5f);
            float ang = TWO_PI * (phi - (float) Math.floor(phi));
            float cs = (float) Math.cos(ang);
            // Positive only in the half of the cycle where sin is negative, lifting the knee
            // during the swing.
            float bump = Math.max(0f, -(float) Math.sin(ang));

            float thL = CrouchParams.IDLE_TH + CrouchParams.STRIDE_THIGH * rr * fwdF * cs;      // stride swings through
            float knL = CrouchParams.IDLE_KNEE + CrouchParams.STANCE_KNEE * rr + CrouchParams.SWING_KNEE * rr * bump + CrouchParams.BRAKE_KNEE * b; // lift + brake drag
            float rollStride = -CrouchParams.STRAFE_STEP_ROLL * rr * strF * cs;      // sideways stride roll
            // brakeSide 1 gives the left leg 1.5 and the right leg 0.5 times the brake roll.
            float sideFactor = 1f + 0.5f * brakeSide * (left ? 1f : -1f);
            float rollBrake = (left ? -1f : 1f) * CrouchParams.BRAKE_ROLL * b * sideFactor;
            float rollL = rollStride + rollBrake;

            float thC = CrouchParams.THIGH_RAD + CrouchParams.GAIT_THIGH * cs * crouchAmp;
            float knC = CrouchParams.THIGH_RAD + CrouchParams.SHIN_RAD + CrouchParams.GAIT_KNEE * bump * crouchAmp;

            boolean lead = (left == leadLeft);
            float thA = lerp(lead ? CrouchParams.AIR_LEAD_TH : CrouchParams.AIR_TRAIL_TH, CrouchParams.AIR_THIGH_RAD, c);
            float knA = lerp(lead ? CrouchParams.AIR_LEAD_KNEE : CrouchParams.AIR_TRAIL_KNEE, CrouchParams.AIR_BEND_RAD, c);

            // Walk blends to crouch by c, that result blends to air by a, and landing is added on
            // top.
            float th = lerp(lerp(thL, thC, c), thA, a) + CrouchParams.LAND_THIGH * landEff;
            float kn = lerp(lerp(knL, knC, c), knA, a) + CrouchParams.LAND_KNEE * landEff;

            // ladder climb: opposite-foot 180-deg alternation
            if (ladder > 0.001f) {
                // A quarter-cycle offset plus half a cycle for the right foot; only the positive
                // half of the sine lifts a foot.
                float lp = ladderPh + 0.25f + (left ? 0f : 0.5f);
                float up = Math.max(0f, (float) Math.sin(TWO_PI * lp));
                th = lerp(th, CrouchParams.LADDER_LEG_IDLE + CrouchParams.LADDER_LEG_TH * up, ladder);
                kn = lerp(kn, 0.15f + CrouchParams.LADDER_LEG_KNEE * up, ladder);
            }

            th = Mth.m_14036_(th, -1.2f, 1.6f);
            kn = Mth.m_14036_(kn, 0f, 2.45f);
            // Stride and brake roll are removed in crouch and air.
            float roll = rollL * (1f - c) * (1f - a);

            legTh[i] = th;
            legKnee[i] = kn;
            legRoll[i] = roll;
            legYaw[i] = CrouchParams.KNEE_OUT_RAD * c * (1f - a) * (left ? -1f : 1f);

            // Ground stance widens with strafing and braking, crouch uses STANCE_EXTRA_PX, the
            // ladder sets it to zero, and the sign mirrors the right leg.
            float stanceGround = lerp(CrouchParams.IDLE_STANCE_PX + CrouchParams.STRAFE_STANCE_PX * Math.abs(strF) * Math.min(1f, r)
                    + CrouchParams.BRAKE_STANCE_PX * b, CrouchParams.STANCE_EXTRA_PX, c);
            legStance[i] = stanceGround * (1f - ladder) * (left ? 1f : -1f);
        }

        // Weight 1 when rr, a, b and ladder are all zero, falling linearly to 0 once their maximum
        // reaches 0.08; a maximum of 0.04 gives 0.5. Still legs are pulled to their average pose
        // so idle stands symmetric.
        float still = 1f - Math.min(1f, Math.max(Math.max(rr, a), Math.max(b, ladder)) / 0.08f);
        if (still > 0f) {
            float mth = 0.5f * (legTh[0] + legTh[1]), mkn = 0.5f * (legKnee[0] + legKnee[1]);
            for (int i = 0; i < 2; i++) {
                legTh[i] = lerp(legTh[i], mth, still);
                legKnee[i] = lerp(legKnee[i], mkn, still);
            }
        }

        for (int i = 0; i < 2; i++) {
            // Vertical reach of two 6-px segments, shortened by roll; straight legs give 12, the
            // hip height.
            float h = (6.0f * (float) Math.cos(legTh[i])
                    + 6.0f * (float) Math.cos(legKnee[i] - legTh[i])) * (float) Math.cos(legRoll[i]);
            if (i == 0) height0 = h;
            else height1 = h;
            // Sums each foot's forward offset for the crouch hip shift.
            zSum += 6.0f * (float) Math.sin(legTh[i]) - 6.0f * (float) Math.sin(legKnee[i] - legTh[i]);
        }
        // 0.5-0.5cos of twice the phase is 0 at the cycle start and peaks at the quarter and
        // three-quarter points, one bob per step.
        float bob = CrouchParams.BOB_PX * (1f - CrouchParams.QUIET_BOB_CUT * quiet) * Math.min(1f, rr) * (0.5f - 0.5f * (float) Math.cos(TWO_PI * 2 * (ph - (float) Math.floor(ph))));
        // Lowers the hips until the longer leg reaches 12 px, adds the bob outside crouch, caps
        // the total at 10 px and zeroes it in air or on a ladder.
        drop = Math.min(10f, (Math.max(0f, 12f - Math.max(height0, height1)) + bob * (1f - c)) * (1f - a) * (1f - ladder));
        hipZ = (zSum * 0.5f + CrouchParams.BACK_BIAS_PX) * c * (1f - a);

        float leanGround = lerp(CrouchParams.IDLE_LEAN + CrouchParams.RUN_LEAN * r, CrouchParams.LEAN_RAD, c);
        float leanAir = lerp(CrouchParams.AIR_LEAN_STAND, CrouchParams.AIR_LEAN_RAD, c);
        // Leans back on a brake only when the previous motion had a forward part.
        lean = lerp(leanGround, leanAir, a) + CrouchParams.LAND_LEAN * landEff
                - CrouchParams.BRAKE_LEAN_BACK * b * Math.max(0f, brakeFwd);

        legsToWall = 0f;
        if (ladder > 0.001f && !Float.isNaN(ladderYaw)) {
            float bodyDeg = Mth.m_14189_(t, player.f_20884_, player.f_20883_);
            // The wrapped difference between the ladder yaw and the interpolated body yaw, in
            // radians, is clamped to ±1.05 and scaled by 1-armP, so the legs turn only while the
            // arm pose is faded out.
            float rel = Mth.m_14036_(Mth.m_14177_(ladderYaw - bodyDeg) * ((float) Math.PI / 180f), -1.05f, 1.05f);
            legsToWall = rel * ladder * (1f - armP);
        }
        bodyRoll = (CrouchParams.STRAFE_LEAN * strF * Math.min(1f, rr) - CrouchParams.BRAKE_TORSO_ROLL * b * brakeSide) * (1f - c) * (1f - a);
        bodyRoll *= (1f - ladder);
        lean = lerp(lean, CrouchParams.LADDER_LEAN, ladder);

    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        // Recomputed on every call because each call may bring a different tickDelta.
        compute(tickDelta);
        float x = value0.getX(), y = value0.getY(), z = value0.getZ();
        switch (modelName) {
            case "head":
                if (type == TransformType.POSITION)
                    return new Vec3f(x + upperX(12f), y + upperY(12f), z + upperZ(12f));
                break;
            case "torso":
                if (type == TransformType.POSITION) {
                    torsoPos[0] = x + upperX(12f);
                    torsoPos[1] = y + upperY(12f);
                    torsoPos[2] = z + upperZ(12f);
                    torsoPosSeen = true;
                    return new Vec3f(torsoPos[0], torsoPos[1], torsoPos[2]);
                }
                if (type == TransformType.ROTATION) {
                    Vec3f rot = leanInPlayerFrame(x, y, z);
                    torsoRot[0] = rot.getX();
                    torsoRot[1] = rot.getY();
                    torsoRot[2] = rot.getZ();
                    // Keeps the incoming y before lean is applied; compute and applyTorsoTransform
                    // read it later.
                    torsoTwist = y;
                    torsoRotSeen = true;
                    return rot;
                }
                break;
            case "leftArm":
            case "rightArm": {
                boolean right = modelName.equals("rightArm");
                if (type == TransformType.POSITION)
                    return new Vec3f(x + upperX(10f), y + upperY(10f), z + upperZ(10f)); // lean shoulders
                // At or below 0.001 the incoming arm rotation and bend pass through unchanged.
                if (armP > 0.001f) {
                    float side = right ? -1f : 1f;
                    float swingAmp = lerp(CrouchParams.ARM_SWING_EMPTY, CrouchParams.ARM_SWING, itemP); // smaller swing with an item in hand
                    float swing = side * swingAmp * armRun * armSwing * (1f - crouchP * 0.6f);
                    if (type == TransformType.ROTATION) {
                        // arm pitch: rest pose, swing, breathing, air and landing
                        float txItem = right ? CrouchParams.RIGHT_READY_X : CrouchParams.LEFT_READY_X;
                        float txEmpty = right ? CrouchParams.EMPTY_RIGHT_X : CrouchParams.EMPTY_LEFT_X;
                        float tx = lerp(txEmpty, txItem, itemP) + swing + armBreath
                                - CrouchParams.ARM_AIR_LIFT * armAir + CrouchParams.ARM_LAND_DIP * armLand;
                        if (ladderL > 0.001f) {
                            float lpA = ladderPh + 0.25f + (right ? 0f : 0.5f);
                            float lt = CrouchParams.LADDER_ARM_X + CrouchParams.LADDER_ARM_SWING * (float) Math.sin(TWO_PI * lpA);
                            tx = lerp(tx, lt, ladderL);
                        }
                        // Blends from the incoming rotation to the procedural one by armP, with y
                        // and z going to zero.
                        return new Vec3f(lerp(x, tx, armP), lerp(y, 0f, armP), lerp(z, 0f, armP));
                    }
                    if (type == TransformType.BEND) {
                        float tbItem = right ? CrouchParams.RIGHT_READY_BEND : CrouchParams.LEFT_READY_BEND;
                        float tb = lerp(CrouchParams.EMPTY_BEND, tbItem, itemP);
                        // The elbow bends extra only on the backward part of the swing, where
                        // -side*armSwing is positive.
                        tb += Math.max(0f, -side * armSwing) * CrouchParams.ARM_BEND_SWING * armRun + armBreath * 1.5f;
                        tb = lerp(tb, 0.4f, ladderL); // hold the rungs
                        return new Vec3f(0f, -tb * armP, 0f);
                    }
                }
                break;
            }
            case "leftLeg":
            case "rightLeg": {
                int i = modelName.equals("leftLeg") ? 0 : 1;
                // Leg position is absolute at ±1.9 px, not added to value0, so the incoming leg
                // position is replaced.
                float baseX = (i == 0) ? 1.9f : -1.9f;
                if (type == TransformType.POSITION)
                    return new Vec3f(baseX + legStance[i], 12f + drop, hipZ);
                if (type == TransformType.ROTATION)
                    return new Vec3f(-legTh[i], legYaw[i] + legsToWall + gunLegYaw, legRoll[i]);
                if (type == TransformType.BEND)
                    return new Vec3f(0f, legKnee[i], 0f);
                break;
            }
            default:
                break;
        }
        return value0;
    }

    /**
     * Applies the same shift as the torso part, divided by 16 to turn pixels into pose-stack
     * units, then roll and lean, then an optional configured share of the torso twist.
     */
    public void applyTorsoTransform(PoseStack poseStack, float partialTick) {
        compute(partialTick);
        poseStack.m_252880_(upperX(12f) / 16f, upperY(12f) / 16f, upperZ(12f) / 16f);
        poseStack.m_252781_(new Quaternionf().rotationZ(bodyRoll).mul(new Quaternionf().rotationX(lean)));
        float twist = CrouchConfig.backGunTwist();
        if (twist != 0f && torsoRotSeen && Float.isFinite(torsoTwist)) {
            poseStack.m_252781_(new Quaternionf().rotationY(torsoTwist * twist));
        }
    }

    /**
     * Must be paired with restoreFacing after rendering. The current and previous yaw fields get
     * the same value, so interpolation yields it at any partial tick; follow-view snaps the body
     * to the head, and ladder mode turns the body to the ladder with the head's offset from it
     * clamped to ±70°.
     */
    public void applyFacing(AbstractClientPlayer p, float partialTick) {
        facingOverridden = false;
        // Multiplying by the arm weight turns ladder facing off while a gun is held.
        float l = smooth(lerp(ladderPrev, ladderCur, partialTick)) * smooth(lerp(armPrev, armCur, partialTick));
        boolean ladderMode = l > 0.001f && !Float.isNaN(ladderYaw);
        boolean followView = mv.present && Math.abs(Mth.m_14177_(p.f_20883_ - p.f_20885_)) < CrouchParams.FOLLOW_VIEW_TOLERANCE_DEG;
        if (!ladderMode && !followView) return;
        savedBody = p.f_20883_;
        savedBodyO = p.f_20884_;
        savedHead = p.f_20885_;
        savedHeadO = p.f_20886_;
        float curHead = Mth.m_14189_(partialTick, savedHeadO, savedHead);
        float curBody = followView ? curHead : Mth.m_14189_(partialTick, savedBodyO, savedBody);
        float newBody = curBody, newHead = curHead;
        if (ladderMode) {
            newBody = Mth.m_14189_(l, curBody, ladderYaw);
            float rel = Mth.m_14036_(Mth.m_14177_(curHead - ladderYaw), -70f, 70f);
            newHead = Mth.m_14189_(l, curHead, ladderYaw + rel);
        }
        p.f_20883_ = newBody;
        p.f_20884_ = newBody;
        p.f_20885_ = newHead;
        p.f_20886_ = newHead;
        facingOverridden = true;
    }

    public void restoreFacing(AbstractClientPlayer p) {
        // The flag is cleared after restoring so a second call does nothing.
        if (!facingOverridden) return;
        p.f_20883_ = savedBody;
        p.f_20884_ = savedBodyO;
        p.f_20885_ = savedHead;
        p.f_20886_ = savedHeadO;
        facingOverridden = false;
    }

    /**
     * Sideways shift of a point h px above the hips caused by bodyRoll.
     */
    private float upperX(float h) {
        return h * (float) Math.sin(bodyRoll);
    }

    /**
     * With zero lean only drop remains; a lean lowers the point by h(1-cos lean).
     */
    private float upperY(float h) {
        return drop + h * (1f - (float) Math.cos(lean));
    }

    private float upperZ(float h) {
        return hipZ - h * (float) Math.sin(lean);
    }

    /**
     * Composes roll, lean and the part's own ZYX rotation, then reads Euler angles back from the
     * matrix; the asin input is clamped against float error just past ±1.
     */
    private Vec3f leanInPlayerFrame(float x, float y, float z) {
        Matrix3f m = new Matrix3f().rotationZ(bodyRoll).mul(new Matrix3f().rotationX(lean))
                .mul(new Matrix3f().rotationZYX(z, y, x));
        float ny = (float) -Math.asin(Math.max(-1f, Math.min(1f, m.m02())));
        float nx = (float) Math.atan2(m.m12(), m.m22());
        float nz = (float) Math.atan2(m.m01(), m.m00());
        return new Vec3f(nx, ny, nz);
    }
}
