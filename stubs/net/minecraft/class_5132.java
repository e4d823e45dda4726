package net.minecraft;

/**
 * Stand-in for the game's default attribute container (the game can't be had here).
 */
public class class_5132 {
    /**
     * Stand-in for the game's builder of a default attribute container.
     */
    public static class class_5133 {
    }
}
