package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game's registry of the default attributes of living entity types (the game
 * can't be had here).
 */
public final class DefaultAttributeRegistry {
    private static final Map<class_1299<?>, class_5132> ATTRIBUTES = new HashMap<>();

    private DefaultAttributeRegistry() {
    }

    public static void register(class_1299<? extends class_1309> type, class_5132 attributes) {
        ATTRIBUTES.put(type, attributes);
    }

    /**
     * @return the type's default attributes, or null if it has none
     */
    public static class_5132 get(class_1299<?> type) {
        return ATTRIBUTES.get(type);
    }
}
