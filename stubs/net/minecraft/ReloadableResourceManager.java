package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's reloadable resource manager, one for each resource type (the game can't
 * be had here): it keeps its reload listeners and tells each of them, in the order they were
 * registered, when it reloads.
 */
public class ReloadableResourceManager {
    private static final Map<class_3264, ReloadableResourceManager> MANAGERS = new EnumMap<>(class_3264.class);

    private final List<class_3302> listeners = new ArrayList<>();

    private ReloadableResourceManager() {
    }

    public static ReloadableResourceManager get(class_3264 type) {
        return MANAGERS.computeIfAbsent(type, unused -> new ReloadableResourceManager());
    }

    public void registerReloader(class_3302 listener) {
        listeners.add(listener);
    }

    public void reload() {
        for (class_3302 listener : listeners) {
            listener.reload();
        }
    }
}
