package com.obtaren.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.obtaren.ObtarenMod;
import com.obtaren.client.LocomotionLayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Guns drawn on the body (the offhand gun and the unselected hotbar guns) follow the upper body's
 * offset, roll, lean and twist. Skipped quietly when the target is absent, as TaczHotbarShowMixin.
 */
@Pseudo
@Mixin(targets = "com.tacz.guns.client.renderer.other.HumanoidOffhandRender", remap = false)
public abstract class TaczBackGunMixin {

    @Inject(method = "renderGun", at = @At("HEAD"), remap = false, require = 0)
    private static void cs2$followTorso(LivingEntity entity, PoseStack poseStack, MultiBufferSource buffer,
                                        int packedLight, CallbackInfo ci) {
        poseStack.m_85836_();
        LocomotionLayer layer = ObtarenMod.layerOf(entity);
        if (layer != null) layer.applyTorsoTransform(poseStack, Minecraft.m_91087_().m_91296_());
    }

    @Inject(method = "renderGun", at = @At("RETURN"), remap = false, require = 0)
    private static void cs2$restorePose(LivingEntity entity, PoseStack poseStack, MultiBufferSource buffer,
                                        int packedLight, CallbackInfo ci) {
        poseStack.m_85849_();
    }
}
