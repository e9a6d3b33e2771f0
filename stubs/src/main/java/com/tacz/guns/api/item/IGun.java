package com.tacz.guns.api.item;

import net.minecraft.world.entity.LivingEntity;

/** Stand-in for TACZ's IGun: the interface gun items implement. */
public interface IGun {
    static boolean mainhandHoldGun(LivingEntity entity) {
        return entity.m_21205_().m_41720_() instanceof IGun;
    }
}
