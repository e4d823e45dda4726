package net.minecraft;

/**
 * Stand-in for the game's block (the game can't be had here).
 */
public class class_2248 {
}
