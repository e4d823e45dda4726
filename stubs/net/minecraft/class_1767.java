package net.minecraft;

/**
 * Stand-in for the game's dye colour (the game can't be had here).
 */
public enum class_1767 {
}
