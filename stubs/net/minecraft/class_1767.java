package net.minecraft;

/**
 * Stand-in for the game's dye colour (the game can't be had here), with the colours that the
 * example and the tests use and the game's RGB value of each.
 */
public enum class_1767 {
    WHITE(0xF9FFFE),
    RED(0xB02E26),
    BLUE(0x3C44AA);

    private final int rgb;

    class_1767(int rgb) {
        this.rgb = rgb;
    }

    public int getRgb() {
        return rgb;
    }
}
