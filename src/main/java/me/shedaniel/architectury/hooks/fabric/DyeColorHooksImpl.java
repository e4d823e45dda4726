/*
 * Returns the dye's RGB value as stored in its enum constant; for example, RED gives 0xB02E26.
 */
package me.shedaniel.architectury.hooks.fabric;

import net.minecraft.class_1767;

/**
 * The platform implementation of {@link me.shedaniel.architectury.hooks.DyeColorHooks}.
 */
public class DyeColorHooksImpl {
    private DyeColorHooksImpl() {}

    public static int getColorValue(class_1767 color) {
        return color.getRgb();
    }
}
