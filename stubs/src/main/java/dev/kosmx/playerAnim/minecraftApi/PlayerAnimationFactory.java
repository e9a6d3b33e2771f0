package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for playerAnimator's PlayerAnimationFactory: makes a layer for each player. */
@FunctionalInterface
public interface PlayerAnimationFactory {
    FactoryHolder ANIMATION_DATA_FACTORY = new FactoryHolder();

    IAnimation invoke(AbstractClientPlayer player);

    final class FactoryHolder {
        private record Factory(ResourceLocation id, int priority, PlayerAnimationFactory factory) {
        }

        private final List<Factory> factories = new ArrayList<>();

        public void registerFactory(ResourceLocation id, int priority, PlayerAnimationFactory factory) {
            factories.add(new Factory(id, priority, factory));
        }

        /** Runs every factory for a new player: its layer joins the stack, and the data under its id. */
        void prepare(AbstractClientPlayer player, PlayerAnimationAccess.PlayerAssociatedAnimationData data) {
            for (Factory f : factories) {
                IAnimation animation = f.factory.invoke(player);
                data.stack.addAnimLayer(f.priority, animation);
                if (f.id != null) data.set(f.id, animation);
            }
        }
    }
}
