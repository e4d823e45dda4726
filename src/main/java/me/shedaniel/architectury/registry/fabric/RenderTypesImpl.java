/*
 * Gives each listed block or fluid one render layer. The two varargs overloads differ only in
 * element type, so the arguments choose between them.
 */
package me.shedaniel.architectury.registry.fabric;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.RenderLayers;
import net.minecraft.class_1921;
import net.minecraft.class_2248;
import net.minecraft.class_3611;

/**
 * The platform implementation of {@link me.shedaniel.architectury.registry.RenderTypes}.
 */
@Environment(EnvType.CLIENT)
public final class RenderTypesImpl {
    private RenderTypesImpl() {
    }

    /**
     * An empty list changes nothing, and a block registered again keeps only its latest layer.
     */
    public static void register(class_1921 renderType, class_2248... blocks) {
        for (class_2248 block : blocks) {
            RenderLayers.setBlockLayer(block, renderType);
        }
    }

    /**
     * The same rules hold for fluids, which are kept in a separate map.
     */
    public static void register(class_1921 renderType, class_3611... fluids) {
        for (class_3611 fluid : fluids) {
            RenderLayers.setFluidLayer(fluid, renderType);
        }
    }
}
