package net.minecraft;

/**
 * Stand-in for the game's fluid (the game can't be had here).
 */
public class class_3611 {
}
