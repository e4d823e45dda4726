package net.minecraft;

/**
 * Stand-in for the game's entity type (the game can't be had here).
 */
public class class_1299<T extends class_1297> {
}
