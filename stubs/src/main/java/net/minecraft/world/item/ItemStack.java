package net.minecraft.world.item;

/** Stand-in for Minecraft's ItemStack: one item, or none. */
public class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null);

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return item == null;
    }

    /** getItem */
    public Item m_41720_() {
        return item;
    }
}
