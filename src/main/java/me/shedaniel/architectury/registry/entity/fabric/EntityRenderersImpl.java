/*
 * Records a renderer factory for an entity type in the game's renderer registry. The shared type
 * parameter T makes the factory and the entity type agree on the entity class.
 */
package me.shedaniel.architectury.registry.entity.fabric;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.EntityRendererRegistry;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_5617;

/**
 * The platform implementation of {@link me.shedaniel.architectury.registry.entity.EntityRenderers}.
 */
@Environment(EnvType.CLIENT)
public final class EntityRenderersImpl {
    private EntityRenderersImpl() {
    }

    /**
     * A second call for the same type replaces the first factory, because the registry is a map.
     */
    public static <T extends class_1297> void register(class_1299<T> type, class_5617<T> renderer) {
        EntityRendererRegistry.register(type, renderer);
    }
}
