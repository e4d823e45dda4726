package net.minecraft;

/**
 * Stand-in for the game's resource reload listener (the game can't be had here).
 */
public interface class_3302 {
    /**
     * Called each time the resources that the listener is registered for reload.
     */
    void reload();
}
