package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game's map of the render layers that blocks and fluids are drawn in (the game
 * can't be had here).
 */
public final class RenderLayers {
    private static final Map<class_2248, class_1921> BLOCKS = new HashMap<>();
    private static final Map<class_3611, class_1921> FLUIDS = new HashMap<>();

    private RenderLayers() {
    }

    public static void setBlockLayer(class_2248 block, class_1921 layer) {
        BLOCKS.put(block, layer);
    }

    public static void setFluidLayer(class_3611 fluid, class_1921 layer) {
        FLUIDS.put(fluid, layer);
    }

    /**
     * @return the block's layer, or null if it was given none
     */
    public static class_1921 getBlockLayer(class_2248 block) {
        return BLOCKS.get(block);
    }

    /**
     * @return the fluid's layer, or null if it was given none
     */
    public static class_1921 getFluidLayer(class_3611 fluid) {
        return FLUIDS.get(fluid);
    }
}
