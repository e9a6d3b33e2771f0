/*
 * Registers the client config and a per-player LocomotionLayer at priority 100, then listens on
 * the Forge event bus for player renders. Before each render the player's layer gets applyFacing
 * with the partial tick, and after it restoreFacing. The change to facing therefore brackets a
 * single draw. layerOf is the shared lookup that the render handlers and the back-gun mixin use to
 * reach a player's layer.
 */
package com.obtaren;

import com.obtaren.client.CrouchConfig;
import com.obtaren.client.LocomotionLayer;

import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

@Mod("obtaren")
public class ObtarenMod {

    // Above TACZ's layers (93 to 96), so their arm and torso values reach the layer as its input
    private static final int LAYER_PRIORITY = 100;

    public ObtarenMod() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, CrouchConfig.SPEC);
        // Each player's animation data gets its own layer from this factory, stored under
        // LocomotionLayer.ID, which layerOf reads back.
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(LocomotionLayer.ID, LAYER_PRIORITY, LocomotionLayer::new);
        MinecraftForge.EVENT_BUS.register(this);
    }

    /** The player's locomotion layer; null for an entity without one. */
    public static LocomotionLayer layerOf(Entity entity) {
        // Gives null for any entity that is not a client player, or whose data under the ID is not
        // a LocomotionLayer, so every caller checks for null.
        return entity instanceof AbstractClientPlayer player
                && PlayerAnimationAccess.getPlayerAssociatedData(player).get(LocomotionLayer.ID) instanceof LocomotionLayer layer
                ? layer : null;
    }

    @SubscribeEvent
    public void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        LocomotionLayer layer = layerOf(event.getEntity());
        // layerOf is non-null only for an AbstractClientPlayer, so the cast holds here.
        if (layer != null) layer.applyFacing((AbstractClientPlayer) event.getEntity(), event.getPartialTick());
    }

    @SubscribeEvent
    public void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        LocomotionLayer layer = layerOf(event.getEntity());
        // Post pairs with Pre on the same entity, so facing set for the draw is undone before the
        // next tick reads it.
        if (layer != null) layer.restoreFacing((AbstractClientPlayer) event.getEntity());
    }
}
