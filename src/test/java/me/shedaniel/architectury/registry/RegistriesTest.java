/*
 * Tests the registry API classes by reading the results back from the game's static registries.
 * Those registries outlive each test, so every test makes its own new types, blocks, fluids and
 * listeners. Keys compare by identity, since these classes do not override equals, so no two tests
 * collide.
 */
package me.shedaniel.architectury.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.architectury.registry.entity.EntityAttributes;
import me.shedaniel.architectury.registry.entity.EntityRenderers;

import net.minecraft.DefaultAttributeRegistry;
import net.minecraft.EntityRendererRegistry;
import net.minecraft.ReloadableResourceManager;
import net.minecraft.RenderLayers;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2248;
import net.minecraft.class_3264;
import net.minecraft.class_3611;
import net.minecraft.class_5132;
import net.minecraft.class_5617;

import org.junit.jupiter.api.Test;

/**
 * Each job is called through its API class, so the binding to the platform implementation is
 * tested too; the result is read from the stand-in game.
 */
class RegistriesTest {
    @Test
    void reloadListenersAreToldOfTheirOwnTypesReloadsInOrder() {
        // A local list, so listeners left registered by other tests may run but never write here.
        List<String> told = new ArrayList<>();
        ReloadListeners.registerReloadListener(class_3264.CLIENT_RESOURCES, () -> told.add("first"));
        ReloadListeners.registerReloadListener(class_3264.SERVER_DATA, () -> told.add("data"));
        // Registered after the server listener but on the client type, which checks that each type
        // keeps its own list.
        ReloadListeners.registerReloadListener(class_3264.CLIENT_RESOURCES, () -> told.add("second"));
        // Only the two client listeners run, in their registration order, and the server listener
        // stays silent.
        ReloadableResourceManager.get(class_3264.CLIENT_RESOURCES).reload();
        assertEquals(List.of("first", "second"), told);
        ReloadableResourceManager.get(class_3264.SERVER_DATA).reload();
        // The server reload appends only its own listener's entry after the client ones.
        assertEquals(List.of("first", "second", "data"), told);
    }

    @Test
    void blocksAndFluidsGetTheirRenderLayer() {
        class_1921 cutout = new class_1921("cutout");
        class_1921 translucent = new class_1921("translucent");
        class_2248 glass = new class_2248();
        class_2248 leaves = new class_2248();
        class_3611 water = new class_3611();
        class_3611 lava = new class_3611();
        // One call can cover several blocks, and each of them gets the same layer.
        RenderTypes.register(cutout, glass, leaves);
        RenderTypes.register(translucent, water, lava);
        // assertSame checks that the stored layer is the very object passed in.
        assertSame(cutout, RenderLayers.getBlockLayer(glass));
        assertSame(cutout, RenderLayers.getBlockLayer(leaves));
        assertSame(translucent, RenderLayers.getFluidLayer(water));
        assertSame(translucent, RenderLayers.getFluidLayer(lava));
    }

    @Test
    void entityTypesGetTheirDefaultAttributes() {
        class_1299<class_1309> pig = new class_1299<>("minecraft:pig");
        class_1299<class_1309> cow = new class_1299<>("minecraft:cow");
        // The builder supplier is called once at registration; build copies its map, and add
        // returns the builder so calls can chain.
        EntityAttributes.register(() -> pig, () -> new class_5132.class_5133().add("max_health", 10).add("movement_speed", 0.25));
        EntityAttributes.register(() -> cow, () -> new class_5132.class_5133().add("max_health", 12));
        // The int 10 widens to 10.0 in add, so the comparison is made on doubles.
        assertEquals(10, DefaultAttributeRegistry.get(pig).getBaseValue("max_health"));
        assertEquals(0.25, DefaultAttributeRegistry.get(pig).getBaseValue("movement_speed"));
        // The cow keeps its own value, 12, though both types register max_health.
        assertEquals(12, DefaultAttributeRegistry.get(cow).getBaseValue("max_health"));
    }

    @Test
    void entityTypesGetTheirRendererFactory() {
        // The arrow type uses the base entity class while the pig uses the living one, so both
        // bounds of T are covered.
        class_1299<class_1297> arrow = new class_1299<>("minecraft:arrow");
        class_1299<class_1309> pig = new class_1299<>("minecraft:pig");
        class_5617<class_1297> arrowRenderer = new class_5617<>() {};
        class_5617<class_1309> pigRenderer = new class_5617<>() {};
        EntityRenderers.register(arrow, arrowRenderer);
        EntityRenderers.register(pig, pigRenderer);
        // The cast in EntityRendererRegistry.get is unchecked, and identity shows each type got
        // back its own factory.
        assertSame(arrowRenderer, EntityRendererRegistry.get(arrow));
        assertSame(pigRenderer, EntityRendererRegistry.get(pig));
    }
}
