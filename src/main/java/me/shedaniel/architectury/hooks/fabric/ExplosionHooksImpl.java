/*
 * Reads explosions and changes their size for the ExplosionHooks API. The radius both reads and
 * writes the explosion's mutable power.
 */
package me.shedaniel.architectury.hooks.fabric;

import net.minecraft.class_1297;
import net.minecraft.class_1927;
import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;

/**
 * The platform implementation of {@link me.shedaniel.architectury.hooks.ExplosionHooks}; an
 * explosion's radius is its power.
 */
public class ExplosionHooksImpl {
    private ExplosionHooksImpl() {}

    /**
     * Builds a new vector on each call, so changing it does not move the explosion.
     */
    public static class_243 getPosition(class_1927 explosion) {
        return new class_243(explosion.getX(), explosion.getY(), explosion.getZ());
    }

    /**
     * Null when the explosion was made without a source entity.
     */
    @Nullable
    public static class_1297 getSource(class_1927 explosion) {
        return explosion.getSource();
    }

    public static float getRadius(class_1927 explosion) {
        return explosion.getPower();
    }

    public static void setRadius(class_1927 explosion, float radius) {
        explosion.setPower(radius);
    }
}
