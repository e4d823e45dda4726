package net.minecraft;

/**
 * Stand-in for the game's resource type (the game can't be had here): client resources or server
 * data, each reloaded on its own.
 */
public enum class_3264 {
    CLIENT_RESOURCES,
    SERVER_DATA
}
