package architectury_inject_architectury_common_e09e9795a5df4be9af00ec9a83209746;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/**
 * The bootstrap that binds each {@code @ExpectPlatform} method to its platform implementation.
 */
public final class PlatformMethods {
    private PlatformMethods() {
    }

    /**
     * Returns a call site on the public static method {@code name} of {@code type} in
     * {@code <package>.fabric.<Name>Impl}, where {@code <package>.<Name>} is the calling class.
     *
     * @throws ReflectiveOperationException when that class or method is missing or not accessible
     */
    public static CallSite platform(MethodHandles.Lookup lookup, String name, MethodType type) throws ReflectiveOperationException {
        Class<?> caller = lookup.lookupClass();
        // For example, a caller me.shedaniel.architectury.hooks.BlockEntityHooks binds to
        // me.shedaniel.architectury.hooks.fabric.BlockEntityHooksImpl.
        Class<?> implementation = lookup.findClass(caller.getPackageName() + ".fabric." + caller.getSimpleName() + "Impl");
        // The lookup checks access from the caller. The bound target never changes afterwards.
        return new ConstantCallSite(lookup.findStatic(implementation, name, type));
    }
}
