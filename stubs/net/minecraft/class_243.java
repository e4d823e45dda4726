package net.minecraft;

/**
 * Stand-in for the game's 3-D vector (the game can't be had here).
 */
public record class_243(double x, double y, double z) {
}
