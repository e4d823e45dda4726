package net.minecraft;

/**
 * Stand-in for the game's collision (shape) context (the game can't be had here): it knows the
 * entity it was made for, if any.
 */
public class class_3726 {
    private final class_1297 entity;

    /**
     * @param entity the entity the context is made for, or null for none
     */
    public class_3726(class_1297 entity) {
        this.entity = entity;
    }

    public class_1297 getEntity() {
        return entity;
    }
}
