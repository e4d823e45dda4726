package net.minecraft;

/**
 * Stand-in for the game's entity renderer factory (the game can't be had here).
 */
public interface class_5617<T extends class_1297> {
}
