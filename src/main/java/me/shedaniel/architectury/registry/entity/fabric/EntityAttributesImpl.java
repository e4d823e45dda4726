package me.shedaniel.architectury.registry.entity.fabric;

import java.util.function.Supplier;

import net.minecraft.DefaultAttributeRegistry;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_5132;

/**
 * The platform implementation of {@link me.shedaniel.architectury.registry.entity.EntityAttributes}.
 */
public final class EntityAttributesImpl {
    private EntityAttributesImpl() {
    }

    /**
     * Gives the entity type the attributes that the builder builds, in the game's default-attribute
     * registry.
     */
    public static void register(Supplier<class_1299<? extends class_1309>> entityType, Supplier<class_5132.class_5133> attributes) {
        // Both suppliers are called once, here, so the entity type must already exist when
        // register is called. The builder is built immediately.
        DefaultAttributeRegistry.register(entityType.get(), attributes.get().build());
    }
}
