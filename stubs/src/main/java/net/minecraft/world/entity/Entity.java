package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's Entity: the host sets the public state each tick, the getters read it. */
public class Entity {
    public double x, y, z;
    public float yRot;
    public boolean onGround, inWater, passenger, crouching, sprinting;
    public Vec3 deltaMovement = new Vec3(0, 0, 0);
    /** fallDistance */
    public float f_19789_;
    /** tickCount */
    public int f_19797_;
    private final Level level;

    public Entity(Level level) {
        this.level = level;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    /** blockPosition: the block holding the feet */
    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** onGround */
    public boolean m_20096_() {
        return onGround;
    }

    /** isInWater */
    public boolean m_20069_() {
        return inWater;
    }

    /** isPassenger */
    public boolean m_20159_() {
        return passenger;
    }

    /** isCrouching */
    public boolean m_6047_() {
        return crouching;
    }

    /** isSprinting */
    public boolean m_20142_() {
        return sprinting;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** getDeltaMovement */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    /** getYRot: the view yaw in degrees */
    public float m_146908_() {
        return yRot;
    }
}
