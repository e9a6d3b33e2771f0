package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for playerAnimator's PlayerAnimationAccess: each player's stack and layers by id. */
public final class PlayerAnimationAccess {
    /**
     * Data is made on first lookup and kept in a weak map keyed by player, whereas playerAnimator
     * builds it when the player is constructed.
     */
    private static final Map<AbstractClientPlayer, PlayerAssociatedAnimationData> DATA = new WeakHashMap<>();

    private PlayerAnimationAccess() {}

    public static AnimationStack getPlayerAnimLayer(AbstractClientPlayer player) {
        return getPlayerAssociatedData(player).stack;
    }

    /** Made on first use, by running every registered factory. */
    public static PlayerAssociatedAnimationData getPlayerAssociatedData(AbstractClientPlayer player) {
        PlayerAssociatedAnimationData data = DATA.get(player);
        if (data == null) {
            data = new PlayerAssociatedAnimationData();
            DATA.put(player, data);
            PlayerAnimationFactory.ANIMATION_DATA_FACTORY.prepare(player, data);
        }
        return data;
    }

    public static final class PlayerAssociatedAnimationData {
        final AnimationStack stack = new AnimationStack();
        private final Map<ResourceLocation, IAnimation> byId = new HashMap<>();

        public IAnimation get(ResourceLocation id) {
            return byId.get(id);
        }

        public void set(ResourceLocation id, IAnimation animation) {
            byId.put(id, animation);
        }
    }
}
