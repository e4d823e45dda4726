package net.minecraft;

/**
 * Stand-in for the game's entity (the game can't be had here): it knows its type.
 */
public class class_1297 {
    private final class_1299<?> type;

    public class_1297(class_1299<?> type) {
        this.type = type;
    }

    public class_1299<?> getType() {
        return type;
    }
}
