package net.minecraft;

/**
 * Stand-in for the game's 3-D vector (the game can't be had here).
 */
public class class_243 {
}
