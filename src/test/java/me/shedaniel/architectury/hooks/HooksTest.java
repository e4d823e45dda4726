/*
 * Tests the hook API classes against the game objects: block-entity sync, dye colour values,
 * entity ids, collision contexts, and explosion reads and writes. Each test builds its own worlds,
 * block entities and explosions.
 */
package me.shedaniel.architectury.hooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1767;
import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_3726;

import org.junit.jupiter.api.Test;

/**
 * Each job is called through its API class, so the binding to the platform implementation is
 * tested too.
 */
class HooksTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh pig whose type id
     * is minecraft:pig.
     */
    private final class_1309 pig = new class_1309(new class_1299<class_1309>("minecraft:pig"));

    @Test
    void syncDataSendsTheBlockEntitysPosition() {
        // A fresh world starts with no recorded updates, so the list compared below holds only
        // these two calls.
        class_1937 world = new class_1937();
        class_2586 first = new class_2586(new class_2338(1, 64, -3));
        class_2586 second = new class_2586(new class_2338(0, 5, 7));
        first.setWorld(world);
        second.setWorld(world);
        BlockEntityHooks.syncData(first);
        BlockEntityHooks.syncData(second);
        // The world keeps positions oldest first, so the call order matters; record equality lets
        // new positions match the stored ones.
        assertEquals(List.of(new class_2338(1, 64, -3), new class_2338(0, 5, 7)), world.getSentUpdates());
    }

    @Test
    void syncDataRefusesABlockEntityWithoutWorld() {
        class_2586 entity = new class_2586(new class_2338(0, 0, 0));
        // setWorld was never called, so getWorld is null and the hook throws before anything is
        // sent.
        IllegalStateException thrown = assertThrows(IllegalStateException.class, () -> BlockEntityHooks.syncData(entity));
        assertEquals("Cannot sync data of a block entity that has no world", thrown.getMessage());
    }

    @Test
    void colorValueIsTheDyesRgb() {
        assertEquals(0xF9FFFE, DyeColorHooks.getColorValue(class_1767.WHITE));
        assertEquals(0xB02E26, DyeColorHooks.getColorValue(class_1767.RED));
    }

    @Test
    void encodeIdIsTheEntityTypesId() {
        assertEquals("minecraft:pig", EntityHooks.getEncodeId(pig));
    }

    @Test
    void fromCollisionGivesTheContextsEntityOrNull() {
        assertSame(pig, EntityHooks.fromCollision(new class_3726(pig)));
        // A context made with null has no entity, so the hook returns null rather than throwing.
        assertNull(EntityHooks.fromCollision(new class_3726(null)));
    }

    @Test
    void explosionIsReadAndItsRadiusChanged() {
        class_1927 explosion = new class_1927(pig, 1.5, 70, -2, 4F);
        assertEquals(new class_243(1.5, 70, -2), ExplosionHooks.getPosition(explosion));
        assertSame(pig, ExplosionHooks.getSource(explosion));
        // An explosion made with a null source reports no source.
        assertNull(ExplosionHooks.getSource(new class_1927(null, 0, 0, 0, 1F)));
        assertEquals(4F, ExplosionHooks.getRadius(explosion));
        ExplosionHooks.setRadius(explosion, 6.5F);
        assertEquals(6.5F, ExplosionHooks.getRadius(explosion));
        // Reading the power directly shows the write reached the explosion object itself.
        assertEquals(6.5F, explosion.getPower());
    }
}
