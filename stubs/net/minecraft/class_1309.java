package net.minecraft;

/**
 * Stand-in for the game's living entity (the game can't be had here).
 */
public class class_1309 extends class_1297 {
    public class_1309(class_1299<? extends class_1309> type) {
        super(type);
    }
}
