package net.minecraft;

/**
 * Stand-in for the game's block position (the game can't be had here).
 */
public record class_2338(int x, int y, int z) {
}
