/*
 * Runs the mod end to end through TraceExample. Each test builds a host from a first trace line,
 * feeds it further tick lines, and reads the yaws and bone values the last render recorded.
 * GUN_POSE plays a lower-priority gun layer, so tests can check what the mod's layer passes
 * through or builds on. Hosts are separate per test, but the TACZ mark and factory set up in
 * loadTacz last for the whole class. The back-gun test changes the shared config and puts it back
 * in a finally.
 */
package com.obtaren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.obtaren.client.CrouchConfig;
import com.obtaren.mixin.TaczBackGunMixin;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import java.lang.reflect.Method;
import java.util.function.IntFunction;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** What the mod does, run through the example host: the mod as the loader builds it, the stack, the events. */
class LocomotionTest {
    /**
     * Indexes into each bone's array in the order TraceExample.render fills it: position,
     * rotation, bend.
     */
    private static final int POS = 0, ROT = 1, BEND = 2;

    /**
     * Runs before any test. The first tacz=1 host marks TACZ loaded and registers its upper-body
     * factory, so every later player gets that layer too.
     */
    @BeforeAll
    static void loadTacz() {
        // TACZ is present for every test, as its gun lookup is resolved once
        new TraceExample().step("tacz=1");
    }

    /** A new player's first tick, then n ticks, the i-th given by line. */
    private static TraceExample run(String first, int n, IntFunction<String> line) {
        TraceExample host = new TraceExample();
        // The first line also creates the player, so its keys set where it starts; n of 0 with a
        // null line is fine because the loop never calls line.
        host.step(first);
        return ticks(host, n, line);
    }

    private static TraceExample ticks(TraceExample host, int n, IntFunction<String> line) {
        // Keys persist in the host between lines, so a key not repeated keeps its last value; this
        // is why a later test must send gun=0 explicitly.
        for (int i = 1; i <= n; i++) host.step(line.apply(i));
        return host;
    }

    private static Vec3f bone(TraceExample host, String name, int kind) {
        // A name render never recorded gives null from the map and throws here.
        return host.bones.get(name)[kind];
    }

    /** A layer below this mod's, as TACZ's gun animation: it holds the arms and twists the torso. */
    private static final IAnimation GUN_POSE = new IAnimation() {
        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
            // Positions and bends pass through unchanged; only rotations are replaced.
            if (type != TransformType.ROTATION) return value0;
            // Both arms get the same fixed rotation whatever the lower layers gave; the torso gets
            // a 0.5 yaw twist, and other bones keep their input.
            if (modelName.endsWith("Arm")) return new Vec3f(-1.2f, 0.4f, 0f);
            return modelName.equals("torso") ? new Vec3f(0f, 0.5f, 0f) : value0;
        }

        @Override
        public void setupAnim(float tickDelta) {
        }
    };

    private static TraceExample withGunPose(TraceExample host) {
        // Priority 94 sits below the mod's layer at 100, so the mod's layer receives these values
        // as its input.
        PlayerAnimationAccess.getPlayerAnimLayer(host.player).addAnimLayer(94, GUN_POSE);
        return host;
    }

    @Test
    void crouchEasesInOverSixTicksUnlessRiding() {
        TraceExample host = run("ground=1 crouch=1", 4, i -> "crouch=1");
        // After five ticks (the first line plus four), the lean is still short of LEAN_RAD.
        assertTrue(bone(host, "torso", ROT).getX() < CrouchParams.LEAN_RAD - 0.02f, "still easing in on tick 5");
        ticks(host, 1, i -> "crouch=1");
        // On the sixth tick the pose is complete: left thigh at -THIGH_RAD, right bend at
        // THIGH_RAD + SHIN_RAD, lean at LEAN_RAD.
        assertEquals(-CrouchParams.THIGH_RAD, bone(host, "leftLeg", ROT).getX(), 1e-4);
        assertEquals(CrouchParams.THIGH_RAD + CrouchParams.SHIN_RAD, bone(host, "rightLeg", BEND).getY(), 1e-4);
        assertEquals(CrouchParams.LEAN_RAD, bone(host, "torso", ROT).getX(), 1e-4);

        // With ride=1, seven ticks of crouching still leave the lean and knee bend under 0.1.
        TraceExample riding = run("ground=1 crouch=1 ride=1", 6, i -> "crouch=1");
        assertTrue(bone(riding, "torso", ROT).getX() < 0.1f);
        assertTrue(bone(riding, "leftLeg", BEND).getY() < 0.1f);
    }

    @Test
    void walkingLegsSwingApartMergeNearlyStillAndStrideWiderSprinting() {
        // At 0.2 a tick along z, the product is negative only when one leg is above -0.02 rad and
        // the other below it.
        TraceExample walk = run("ground=1", 7, i -> "z=" + 0.2 * i);
        float left = bone(walk, "leftLeg", ROT).getX(), right = bone(walk, "rightLeg", ROT).getX();
        assertTrue((left + 0.02f) * (right + 0.02f) < 0f, "opposite sides of the rest pose");
        // At the same speed, sprint=1 must spread the legs at least 0.05 rad further than walking.
        TraceExample sprint = run("ground=1 sprint=1", 7, i -> "z=" + 0.2 * i);
        assertTrue(Math.abs(bone(sprint, "leftLeg", ROT).getX() - bone(sprint, "rightLeg", ROT).getX())
                > Math.abs(left - right) + 0.05f);

        // At 0.01 a tick for ten ticks, the legs must stay within 0.02 rad of each other.
        TraceExample creep = run("ground=1", 10, i -> "z=" + 0.01 * i);
        assertTrue(Math.abs(bone(creep, "leftLeg", ROT).getX() - bone(creep, "rightLeg", ROT).getX()) < 0.02f,
                "nearly still, the legs draw together");
    }

    @Test
    void landingAfterAFallBendsTheKneesButNotOnABunnyHop() {
        // Ticks 1 to 4 drop 0.5 each in the air, from y=2 to y=0, so fall distance reaches 2. From
        // tick 5 the player stands at y=0.
        IntFunction<String> fall = i -> i <= 4 ? "ground=0 y=" + (2 - 0.5 * i) : "ground=1 y=0";
        // A non-local player has no input state, so the fall shows only through motion. In the
        // air, the legs must differ by more than 0.3 rad.
        TraceExample other = run("ground=1 y=2", 4, fall);
        assertTrue(Math.abs(bone(other, "leftLeg", ROT).getX() - bone(other, "rightLeg", ROT).getX()) > 0.3f,
                "lead and trail legs in the air");
        // Three ground ticks after landing, the knee bend is still above 0.4.
        ticks(other, 3, i -> fall.apply(5));
        assertTrue(bone(other, "leftLeg", BEND).getY() > 0.4f);

        // The local player lands with a fall distance of 2 from the four 0.5 drops.
        TraceExample local = run("local=1 ground=1 y=2", 7, fall);
        assertTrue(bone(local, "leftLeg", BEND).getY() > 0.4f);
        TraceExample hop = run("local=1 ground=1 y=2", 7, i -> fall.apply(i) + (i > 4 ? " jump=1" : ""));
        assertTrue(bone(hop, "leftLeg", BEND).getY() < 0.1f);
    }

    @Test
    void suddenStopOrCounterStrafeBrakes() {
        // A steady 0.25 a tick along z leaves the legs' sideways Z rotation near 0.
        TraceExample other = run("ground=1", 5, i -> "z=" + 0.25 * i);
        assertEquals(0f, bone(other, "leftLeg", ROT).getZ(), 0.05);
        // Staying at z=1.25 drops motion from 0.25 to 0, and the legs splay outward to brake.
        ticks(other, 1, i -> "z=1.25");
        assertTrue(bone(other, "leftLeg", ROT).getZ() < -0.3f && bone(other, "rightLeg", ROT).getZ() > 0.3f);

        // At yaw 0 with forward=1, MoveBridge's forward part is the +z motion, on the same side as
        // the key, so there is no counter-strafe.
        TraceExample local = run("local=1 ground=1 forward=1", 5, i -> "z=" + 0.2 * i);
        assertEquals(0f, bone(local, "leftLeg", ROT).getZ(), 0.05, "keys along the motion");
        // z goes 1.0 to 1.2, a forward part of 0.2, above the 0.03 threshold and against the -1
        // key, so counterStrafing is set.
        ticks(local, 1, i -> "z=1.2 forward=-1");
        assertTrue(bone(local, "leftLeg", ROT).getZ() < -0.3f);
    }

    @Test
    void ladderTurnsBodyAndHeadToItWhileRendering() {
        // ladder=north puts a north-facing block at the player. Yaw and head are both 90 while the
        // player climbs 0.1 a tick.
        TraceExample climb = run("ground=0 ladder=north yaw=90 head=90", 4, i -> "y=" + 0.1 * i);
        // These yaws are read between Pre and Post: body turned to 0, head to 70.
        assertEquals(0f, climb.renderBody, 1e-4);
        assertEquals(70f, climb.renderHead, 1e-4);
        assertEquals(90f, climb.player.f_20883_, "restored after the render");
        assertTrue(bone(climb, "rightArm", ROT).getX() < -1.5f, "arms up on the rungs");

        // A ladder block with no facing property leaves the body at 90.
        TraceExample plain = run("ground=0 ladder=plain yaw=90 head=90", 4, i -> "y=" + 0.1 * i);
        assertEquals(90f, plain.renderBody, 1e-4);

        // A local player on the ground pushing forward into the ladder is already turned to it,
        // through MoveBridge's onLadder.
        TraceExample foot = run("local=1 ground=1 ladder=north forward=1 yaw=90 head=90", 4, i -> "y=0");
        assertEquals(0f, foot.renderBody, 1e-4);
    }

    @Test
    void localBodyFollowsViewWithinTwentyDegrees() {
        // A local body follows a view 10 degrees off but not 30 off, and a non-local body does not
        // follow at all.
        assertEquals(100f, run("local=1 ground=1 yaw=90 head=100", 0, null).renderBody, 1e-4);
        assertEquals(90f, run("local=1 ground=1 yaw=90 head=120", 0, null).renderBody, 1e-4);
        assertEquals(90f, run("ground=1 yaw=90 head=100", 0, null).renderBody, 1e-4);
    }

    @Test
    void gunLeavesTheArmsToTheLayerBelow() {
        // GUN_POSE is added after the first tick, then one gun=1 tick runs with both layers.
        TraceExample host = ticks(withGunPose(run("ground=1 gun=1", 0, null)), 1, i -> "gun=1");
        assertEquals(-1.2f, bone(host, "rightArm", ROT).getX(), 1e-6);
        assertEquals(0.4f, bone(host, "leftArm", ROT).getY(), 1e-6);
        // Legs turn by 0.3 of GUN_POSE's 0.5 torso twist, which gives 0.15.
        assertEquals(0.5f * 0.3f, bone(host, "leftLeg", ROT).getY(), 1e-4, "legs follow the torso twist");

        // Five ticks after gun=0, the arms read 0 yaw although GUN_POSE still gives 0.4, so the
        // mod's layer now sets the arms itself.
        ticks(host, 5, i -> "gun=0");
        assertEquals(0f, bone(host, "rightArm", ROT).getY(), 1e-6);
        assertEquals(0f, bone(host, "leftLeg", ROT).getY(), 1e-6);
    }

    @Test
    void taczUpperAnimationFollowsWalkingSpeed() {
        // Standing still for 21 ticks (the first plus 20) advances the TACZ counter once per tick.
        assertEquals(21, run("ground=1", 20, i -> "z=0").taczTicks());
        int walk = run("ground=1", 20, i -> "z=" + 0.2 * i).taczTicks();
        assertTrue(walk >= 19 && walk <= 21, "near the normal rate: " + walk);
        // More than 30 counts in 21 ticks at 0.4 a tick means the TACZ layer is ticked more than
        // once on some game ticks.
        assertTrue(run("ground=1", 20, i -> "z=" + 0.4 * i).taczTicks() > 30);
    }

    @Test
    void backWornGunsFollowTheCrouchedTorso() throws Exception {
        // Six crouch ticks in all give the full crouch, with GUN_POSE adding a 0.5 torso twist.
        TraceExample host = ticks(withGunPose(run("ground=1 crouch=1", 0, null)), 5, i -> "crouch=1");
        // The handlers are private static, so they are reached by reflection and called with a
        // null buffer and zero light.
        Method follow = TaczBackGunMixin.class.getDeclaredMethod("cs2$followTorso", LivingEntity.class,
                PoseStack.class, MultiBufferSource.class, int.class, CallbackInfo.class);
        Method restore = TaczBackGunMixin.class.getDeclaredMethod("cs2$restorePose", LivingEntity.class,
                PoseStack.class, MultiBufferSource.class, int.class, CallbackInfo.class);
        follow.setAccessible(true);
        restore.setAccessible(true);
        CallbackInfo ci = new CallbackInfo("renderGun", false);

        PoseStack poseStack = new PoseStack();
        follow.invoke(null, host.player, poseStack, null, 0, ci);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Vec3f torso = bone(host, "torso", POS);
        // The translation is the torso position divided by 16, converting model pixels to blocks.
        assertEquals(torso.getY() / 16f, pose.m31(), 1e-5);
        assertEquals(torso.getZ() / 16f, pose.m32(), 1e-5);
        // A |m02| above 0.3 shows the twist has turned the x axis about the vertical.
        assertTrue(Math.abs(pose.m02()) > 0.3f, "turned with the torso twist");
        restore.invoke(null, host.player, poseStack, null, 0, ci);
        // restore pops back to the identity that a fresh stack starts with.
        assertEquals(new Matrix4f(), poseStack.m_85850_().m_252922_());

        // At twist 0 only the lean remains, so m02 is 0 and m12 is sin(LEAN_RAD). The config is
        // shared, so the finally restores the default.
        CrouchConfig.BACK_GUN_TWIST.set(0.0);
        try {
            poseStack = new PoseStack();
            follow.invoke(null, host.player, poseStack, null, 0, ci);
            pose = poseStack.m_85850_().m_252922_();
            assertEquals(0f, pose.m02(), 1e-6);
            assertEquals((float) Math.sin(CrouchParams.LEAN_RAD), pose.m12(), 1e-5);
        } finally {
            CrouchConfig.BACK_GUN_TWIST.set(1.0);
        }
    }
}
