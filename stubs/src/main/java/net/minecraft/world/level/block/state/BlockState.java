package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

/** Stand-in for Minecraft's BlockState: property values, set by the host in values. */
public class BlockState {
    public final Map<Property<?>, Comparable<?>> values = new HashMap<>();

    /** hasProperty */
    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    /** getValue */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        return (T) values.get(property);
    }
}
