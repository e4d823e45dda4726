/*
 * Builds a few game objects, runs each hook and registry call of the API once in a fixed order,
 * and prints each numbered result. The registries are static maps, so each read only works because
 * its register call comes earlier in main. The one pig entity type object is the key for both
 * attributes and renderers.
 */
import me.shedaniel.architectury.hooks.BlockEntityHooks;
import me.shedaniel.architectury.hooks.DyeColorHooks;
import me.shedaniel.architectury.hooks.EntityHooks;
import me.shedaniel.architectury.hooks.ExplosionHooks;
import me.shedaniel.architectury.registry.ReloadListeners;
import me.shedaniel.architectury.registry.RenderTypes;
import me.shedaniel.architectury.registry.entity.EntityAttributes;
import me.shedaniel.architectury.registry.entity.EntityRenderers;

import net.minecraft.DefaultAttributeRegistry;
import net.minecraft.EntityRendererRegistry;
import net.minecraft.ReloadableResourceManager;
import net.minecraft.RenderLayers;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1767;
import net.minecraft.class_1921;
import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_3264;
import net.minecraft.class_3611;
import net.minecraft.class_3726;
import net.minecraft.class_5132;
import net.minecraft.class_5617;

/**
 * Plays the part of a mod: makes a few objects of the stand-in game (stubs/), calls each job of
 * the API once and prints what came back.
 */
public class ExampleMod {
    public static void main(String[] args) {
        class_1937 world = new class_1937();
        class_2586 chest = new class_2586(new class_2338(4, 64, -2));
        // Needed before syncing, because BlockEntityHooksImpl.syncData throws
        // IllegalStateException when the block entity has no world.
        chest.setWorld(world);
        BlockEntityHooks.syncData(chest);
        // The recorded list has one entry here, printed as [class_2338[x=4, y=64, z=-2]].
        System.out.println("1 syncData: the world sent updates for " + world.getSentUpdates());

        // %06X pads to six uppercase hex digits, so RED prints as #B02E26 and BLUE as #3C44AA.
        System.out.printf("2 getColorValue: red = #%06X, blue = #%06X%n",
                DyeColorHooks.getColorValue(class_1767.RED), DyeColorHooks.getColorValue(class_1767.BLUE));

        // Registries use this instance as a map key and class_1299 does not override equals, so
        // later lookups must pass this same object.
        class_1299<class_1309> pigType = new class_1299<>("minecraft:pig");
        class_1309 pig = new class_1309(pigType);
        System.out.println("3 getEncodeId: the pig is saved as " + EntityHooks.getEncodeId(pig));
        // A context built with null has no entity, so the second part prints null.
        System.out.println("4 fromCollision: the pig's context gives the pig: "
                + (EntityHooks.fromCollision(new class_3726(pig)) == pig)
                + ", a context without entity gives " + EntityHooks.fromCollision(new class_3726(null)));

        class_1927 explosion = new class_1927(pig, 0.5, 70, 8.5, 4F);
        System.out.println("5 explosion at " + ExplosionHooks.getPosition(explosion)
                + ", caused by the pig: " + (ExplosionHooks.getSource(explosion) == pig)
                + ", radius " + ExplosionHooks.getRadius(explosion));
        // The radius is the explosion's power, so the next read gives 6.0.
        ExplosionHooks.setRadius(explosion, 6F);
        System.out.println("  setRadius(6): radius now " + ExplosionHooks.getRadius(explosion));

        ReloadListeners.registerReloadListener(class_3264.CLIENT_RESOURCES, () -> System.out.println("6 reload listener: client resources reloaded"));
        ReloadListeners.registerReloadListener(class_3264.SERVER_DATA, () -> System.out.println("6 reload listener: server data reloaded"));
        // Each resource type has its own manager, so this reload runs only the client listener.
        ReloadableResourceManager.get(class_3264.CLIENT_RESOURCES).reload();
        ReloadableResourceManager.get(class_3264.SERVER_DATA).reload();

        class_2248 glass = new class_2248();
        class_3611 water = new class_3611();
        // The varargs element type picks the overload: blocks go to setBlockLayer and fluids to
        // setFluidLayer.
        RenderTypes.register(new class_1921("cutout"), glass);
        RenderTypes.register(new class_1921("translucent"), water);
        System.out.println("7 render layers: glass " + RenderLayers.getBlockLayer(glass) + ", water " + RenderLayers.getFluidLayer(water));

        // The int 10 widens to the double 10.0, which the next line prints.
        EntityAttributes.register(() -> pigType, () -> new class_5132.class_5133().add("max_health", 10));
        System.out.println("8 attributes: the pig's max_health is " + DefaultAttributeRegistry.get(pigType).getBaseValue("max_health"));

        // class_5617 declares no methods, so an empty anonymous class is enough; the check below
        // compares by identity.
        class_5617<class_1309> pigRenderer = new class_5617<>() {};
        EntityRenderers.register(pigType, pigRenderer);
        System.out.println("9 renderers: the pig's renderer factory is registered: " + (EntityRendererRegistry.get(pigType) == pigRenderer));
    }
}
