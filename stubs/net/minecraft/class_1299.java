package net.minecraft;

/**
 * Stand-in for the game's entity type (the game can't be had here): it knows the id that its
 * entities are saved under.
 */
public class class_1299<T extends class_1297> {
    private final String id;

    public class_1299(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
