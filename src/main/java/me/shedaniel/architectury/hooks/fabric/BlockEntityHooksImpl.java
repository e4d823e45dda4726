package me.shedaniel.architectury.hooks.fabric;

import net.minecraft.class_1937;
import net.minecraft.class_2586;

/**
 * The platform implementation of {@link me.shedaniel.architectury.hooks.BlockEntityHooks}.
 */
public class BlockEntityHooksImpl {
    private BlockEntityHooksImpl() {}

    /**
     * Asks the block entity's world to send the update for its position to the clients.
     *
     * @throws IllegalStateException if the block entity has no world yet
     */
    public static void syncData(class_2586 entity) {
        class_1937 world = entity.getWorld();
        // This gives an unplaced block entity a clear error instead of a NullPointerException.
        // HooksTest asserts this exact message.
        if (world == null) {
            throw new IllegalStateException("Cannot sync data of a block entity that has no world");
        }
        world.sendBlockUpdate(entity.getPos());
    }
}
