package net.minecraft;

/**
 * Stand-in for the game's explosion (the game can't be had here).
 */
public class class_1927 {
}
