package net.minecraft;

/**
 * Stand-in for the game's resource type: client resources or server data (the game can't be had here).
 */
public enum class_3264 {
}
