/*
 * Reads a class_243 position, a nullable class_1297 source and a float radius from a class_1927,
 * and writes the radius, through implementations bound at run time. Each of the four methods links
 * on its first call. It calls the static platform method of PlatformMethods with this class's
 * lookup, the method's name and its MethodType, and keeps the CallSite that is returned. Linkage's
 * five slots hold the call sites of getPosition (0), getSource (2), getRadius (3) and setRadius
 * (4), plus the shared bootstrap handle in slot 1. A slot, once filled with a call site or a
 * LinkageError, is never replaced, so a failed link fails the same way on every later call.
 */
package me.shedaniel.architectury.hooks;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;

import me.shedaniel.architectury.annotations.ExpectPlatform;
import me.shedaniel.architectury.annotations.ExpectPlatform$Transformed;

import net.minecraft.class_1297;
import net.minecraft.class_1927;
import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;

public final class ExplosionHooks {
    private ExplosionHooks() {}
    
    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static class_243 getPosition(class_1927 explosion) {
        return linkGetPosition(explosion);
    }

    /**
     * Reads slot 0 without a lock. If several threads see it empty, each runs the bootstrap, but
     * keep retains only the first stored Linkage.
     */
    private static class_243 linkGetPosition(class_1927 explosion) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap receives this class's lookup, and site compares the target's type
                // with getPositionType, so a mismatched implementation fails while linking rather
                // than at the call.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "getPosition", getPositionType()), null);
            } catch (java.lang.LinkageError error) {
                // A bootstrap failure reaches here as a LinkageError, including one cached in slot
                // 1 and rethrown by bootstrapHandle, and it is then cached in slot 0 as well.
                linked = Linkage.keep(0, null, error);
            }
        }
        java.lang.invoke.MethodHandle target = ((java.lang.invoke.CallSite) linked.get()).getTarget();
        try {
            // The (class_243) cast sets the call's type to (class_1927)class_243; invokeExact
            // needs that to equal the linked type exactly.
            return (class_243) target.invokeExact(explosion);
        } catch (Throwable thrown) {
            throw Linkage.<Error>pass(thrown);
        }
    }

    // Lazily linked values: cells 0, 2, 3 and 4 hold call sites, cell 1 the bootstrap handle.
    private static final class Linkage {
        /**
         * Five slots cover four call sites and the bootstrap. A new linked method would need its
         * own index and a larger array.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(5);
        final Object content;
        final java.lang.LinkageError error;

        Linkage(Object content, java.lang.LinkageError error) {
            this.content = content;
            this.error = error;
        }

        /**
         * Because of compareAndSet from null, the returned Linkage may belong to another thread.
         * Callers use the returned value, not their own.
         */
        static Linkage keep(int index, Object content, java.lang.LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(content, error));
            return cells.get(index);
        }

        /**
         * Throws the stored LinkageError if there is one; otherwise returns the linked object.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return content;
        }

        /**
         * Checks both that the bootstrap result is a CallSite and that its target type equals
         * arguments[2]. Each failure is raised as an Error, which the linking methods catch as a
         * LinkageError.
         */
        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Converts a ReflectiveOperationException into a LinkageError. A NoSuchFieldException
         * without a cause, for example, becomes a NoSuchFieldError with the same message and the
         * exception as its cause. If the cause is already a LinkageError, that cause is returned
         * instead.
         */
        static java.lang.LinkageError failure(java.lang.ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof java.lang.LinkageError) {
                return (java.lang.LinkageError) thrown.getCause();
            } else {
                java.lang.LinkageError result = new java.lang.IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof java.lang.IllegalAccessException) {
                    result = new java.lang.IllegalAccessError(thrown.getMessage());
                }
                if (thrown instanceof java.lang.NoSuchMethodException) {
                    result = new java.lang.NoSuchMethodError(thrown.getMessage());
                }
                if (thrown instanceof java.lang.NoSuchFieldException) {
                    result = new java.lang.NoSuchFieldError(thrown.getMessage());
                }
                result.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return result;
            }
        }

        /**
         * Rethrows through an erased type variable so that checked exceptions from the targets
         * pass unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Slot 1 holds the bootstrap for all four methods, so the first of them to link resolves it,
     * and a lookup error then blocks all four.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        Linkage result = Linkage.cells.get(1);
        if (result == null) {
            try {
                result = Linkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(architectury_inject_architectury_common_e09e9795a5df4be9af00ec9a83209746.PlatformMethods.class, "platform", java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class)), null);
            } catch (java.lang.ReflectiveOperationException e) {
                result = Linkage.keep(1, null, Linkage.failure(e));
            } catch (java.lang.LinkageError e) {
                result = Linkage.keep(1, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) result.get();
    }

    private static MethodType getPositionType() {
        return MethodType.methodType(class_243.class, class_1927.class);
    }

    @Nullable
    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static class_1297 getSource(class_1927 explosion) {
        return linkGetSource(explosion);
    }

    /**
     * Uses slot 2 in the same pattern as getPosition, so each method links and fails
     * independently, apart from the shared bootstrap.
     */
    private static class_1297 linkGetSource(class_1927 explosion) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "getSource", getSourceType()), null);
            } catch (java.lang.LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        java.lang.invoke.MethodHandle target = ((java.lang.invoke.CallSite) linked.get()).getTarget();
        try {
            // The (class_1297) cast gives the call the type (class_1927)class_1297 checked by
            // site.
            return (class_1297) target.invokeExact(explosion);
        } catch (Throwable thrown) {
            throw Linkage.<Error>pass(thrown);
        }
    }

    private static MethodType getSourceType() {
        return MethodType.methodType(class_1297.class, class_1927.class);
    }

    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static float getRadius(class_1927 explosion) {
        return linkGetRadius(explosion);
    }

    /**
     * Slot 3, linked lazily in the same way. The float return must match getRadiusType exactly.
     */
    private static float linkGetRadius(class_1927 explosion) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "getRadius", getRadiusType()), null);
            } catch (java.lang.LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        java.lang.invoke.MethodHandle target = ((java.lang.invoke.CallSite) linked.get()).getTarget();
        try {
            // Without the (float) cast, the call's type would not be (class_1927)float, and
            // invokeExact would throw WrongMethodTypeException.
            return (float) target.invokeExact(explosion);
        } catch (Throwable thrown) {
            throw Linkage.<Error>pass(thrown);
        }
    }

    private static MethodType getRadiusType() {
        return MethodType.methodType(float.class, class_1927.class);
    }

    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static void setRadius(class_1927 explosion, float radius) {
        linkSetRadius(explosion, radius);
    }

    /**
     * Slot 4; this is the only hook here with two parameters, so its linked target must take
     * (class_1927, float) and return void.
     */
    private static void linkSetRadius(class_1927 explosion, float radius) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "setRadius", setRadiusType()), null);
            } catch (java.lang.LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        java.lang.invoke.MethodHandle target = ((java.lang.invoke.CallSite) linked.get()).getTarget();
        try {
            // Both arguments keep their declared types and the result is unused, so the call type
            // is (class_1927,float)void, the type checked at link time.
            target.invokeExact(explosion, radius);
        } catch (Throwable thrown) {
            throw Linkage.<Error>pass(thrown);
        }
    }

    /**
     * Parameter order matters here: the explosion comes first and the radius second, the same
     * order used by the invokeExact call above.
     */
    private static MethodType setRadiusType() {
        return MethodType.methodType(void.class, class_1927.class, float.class);
    }
}
