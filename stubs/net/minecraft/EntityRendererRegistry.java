package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game's registry of the renderer factory of each entity type (the game can't be
 * had here).
 */
public final class EntityRendererRegistry {
    private static final Map<class_1299<?>, class_5617<?>> FACTORIES = new HashMap<>();

    private EntityRendererRegistry() {
    }

    public static <T extends class_1297> void register(class_1299<T> type, class_5617<T> factory) {
        FACTORIES.put(type, factory);
    }

    /**
     * @return the type's renderer factory, or null if it has none
     */
    @SuppressWarnings("unchecked")
    public static <T extends class_1297> class_5617<T> get(class_1299<T> type) {
        return (class_5617<T>) FACTORIES.get(type);
    }
}
