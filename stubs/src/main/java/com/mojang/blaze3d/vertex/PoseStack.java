/*
 * Unlike Minecraft's PoseStack, each Pose here holds no normal matrix, so mulPose turns only the
 * position matrix.
 */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Stand-in for Minecraft's PoseStack: a stack of pose matrices, worked with joml. */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f()));
    }

    /** translate */
    public void m_252880_(float x, float y, float z) {
        m_85850_().pose.translate(x, y, z);
    }

    /** mulPose */
    public void m_252781_(Quaternionf rotation) {
        m_85850_().pose.rotate(rotation);
    }

    /** pushPose */
    public void m_85836_() {
        poses.push(new Pose(new Matrix4f(m_85850_().pose)));
    }

    /** popPose */
    public void m_85849_() {
        poses.pop();
    }

    /** last */
    public Pose m_85850_() {
        return poses.peek();
    }

    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        /** pose */
        public Matrix4f m_252922_() {
            return pose;
        }
    }
}
