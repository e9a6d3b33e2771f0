package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's LivingEntity: body and head yaws, climbing and the main hand. */
public class LivingEntity extends Entity {
    /** yBodyRot, yBodyRotO, yHeadRot, yHeadRotO */
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    public boolean climbable;
    public ItemStack mainHand = ItemStack.f_41583_;

    public LivingEntity(Level level) {
        super(level);
    }

    /** onClimbable */
    public boolean m_6147_() {
        return climbable;
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return mainHand;
    }
}
