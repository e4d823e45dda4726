package net.minecraft;

/**
 * Stand-in for the game's block entity (the game can't be had here): it knows its position and,
 * once placed, its world.
 */
public class class_2586 {
    private final class_2338 pos;
    private class_1937 world;

    public class_2586(class_2338 pos) {
        this.pos = pos;
    }

    public class_2338 getPos() {
        return pos;
    }

    /**
     * @return the world, or null while the block entity is not placed in one
     */
    public class_1937 getWorld() {
        return world;
    }

    public void setWorld(class_1937 world) {
        this.world = world;
    }
}
