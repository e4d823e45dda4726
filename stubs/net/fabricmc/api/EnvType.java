package net.fabricmc.api;

/**
 * Stand-in for the mod loader's environment type (the loader can't be had here).
 */
public enum EnvType {
    CLIENT,
    SERVER
}
