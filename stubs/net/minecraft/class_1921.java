package net.minecraft;

/**
 * Stand-in for the game's render layer (the game can't be had here): a named layer.
 */
public class class_1921 {
    private final String name;

    public class_1921(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
