package me.shedaniel.architectury.hooks.fabric;

import net.minecraft.class_1297;
import net.minecraft.class_3726;

import org.jetbrains.annotations.Nullable;

/**
 * The platform implementation of {@link me.shedaniel.architectury.hooks.EntityHooks}.
 */
public class EntityHooksImpl {
    private EntityHooksImpl() {}

    /**
     * An entity is saved under the id of its type.
     */
    public static String getEncodeId(class_1297 entity) {
        // A pig of type "minecraft:pig" gives "minecraft:pig".
        return entity.getType().getId();
    }

    /**
     * This is null when the context was made for no entity.
     */
    @Nullable
    public static class_1297 fromCollision(class_3726 ctx) {
        return ctx.getEntity();
    }
}
