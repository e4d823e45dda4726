package net.minecraft;

/**
 * Stand-in for the game's block entity (the game can't be had here).
 */
public class class_2586 {
}
