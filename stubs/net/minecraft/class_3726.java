package net.minecraft;

/**
 * Stand-in for the game's collision (shape) context (the game can't be had here).
 */
public class class_3726 {
}
