package net.minecraft;

/**
 * Stand-in for the game's render layer (the game can't be had here).
 */
public class class_1921 {
}
