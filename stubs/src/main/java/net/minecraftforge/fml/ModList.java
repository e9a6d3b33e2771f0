package net.minecraftforge.fml;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for Forge's ModList: the ids of the loaded mods, which the host marks. */
public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new HashSet<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    public void markLoaded(String modId) {
        loaded.add(modId);
    }
}
