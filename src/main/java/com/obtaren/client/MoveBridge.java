package com.obtaren.client;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * What the local player's own input shows of its movement. For any other player the state is not
 * present, and the layer falls back to what it sees of their motion.
 */
public final class MoveBridge {
    private MoveBridge() {}

    public static final class State {
        public boolean present, onLadder, counterStrafing, bhop;
        public float landImpact;
        private boolean wasAir;
        private float lastFall;
    }

    public static void read(AbstractClientPlayer player, State s) {
        if (!(player instanceof LocalPlayer local)) {
            s.present = s.onLadder = s.counterStrafing = s.bhop = false;
            s.landImpact = 0f;
            return;
        }
        Input in = local.f_108618_;
        s.present = true;
        // Motion split along the directions the game moves the forward and left impulses.
        float yaw = local.m_146908_() * ((float) Math.PI / 180f);
        Vec3 v = local.m_20184_();
        double fwd = -v.f_82479_ * Math.sin(yaw) + v.f_82481_ * Math.cos(yaw);
        double left = v.f_82479_ * Math.cos(yaw) + v.f_82481_ * Math.sin(yaw);
        s.counterStrafing = against(in.f_108567_, fwd) || against(in.f_108566_, left);
        // Pushing into a climbable block starts the pose at the ladder's foot, before leaving the ground.
        s.onLadder = local.m_6147_() && (in.f_108567_ > 0f || in.f_108572_);
        s.bhop = in.f_108572_;
        // The game resets the fall distance on landing, so the one read on the tick before is used.
        boolean air = !local.m_20096_();
        s.landImpact = s.wasAir && !air ? Mth.m_14036_(s.lastFall / 3f, 0f, 1f) : 0f;
        s.lastFall = local.f_19789_;
        s.wasAir = air;
    }

    private static boolean against(float impulse, double part) {
        return impulse != 0f && Math.abs(part) > 0.03 && Math.signum(impulse) != Math.signum(part);
    }
}
