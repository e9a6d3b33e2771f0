package net.minecraftforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/** Stand-in for Forge's RenderPlayerEvent: posted before and after a player is drawn. */
public abstract class RenderPlayerEvent extends Event {
    private final Player player;
    private final float partialTick;

    protected RenderPlayerEvent(Player player, float partialTick) {
        this.player = player;
        this.partialTick = partialTick;
    }

    public Player getEntity() {
        return player;
    }

    public float getPartialTick() {
        return partialTick;
    }

    /**
     * Forge's Pre is cancelable; this one has no cancel state.
     */
    public static class Pre extends RenderPlayerEvent {
        public Pre(Player player, float partialTick) {
            super(player, partialTick);
        }
    }

    public static class Post extends RenderPlayerEvent {
        public Post(Player player, float partialTick) {
            super(player, partialTick);
        }
    }
}
