package me.shedaniel.architectury.registry.fabric;

import net.minecraft.ReloadableResourceManager;
import net.minecraft.class_3264;
import net.minecraft.class_3302;

/**
 * The platform implementation of {@link me.shedaniel.architectury.registry.ReloadListeners}.
 */
public final class ReloadListenersImpl {
    private ReloadListenersImpl() {
    }

    /**
     * Registers the listener with the game's resource manager of that type, so that it is told
     * each time those resources reload.
     */
    public static void registerReloadListener(class_3264 type, class_3302 listener) {
        // The listener hears only reloads of this type. RegistriesTest checks that listeners are
        // told in registration order.
        ReloadableResourceManager.get(type).registerReloader(listener);
    }
}
