/*
 * Forwards getEncodeId and fromCollision to implementations chosen at run time, linking each one
 * on its first call. Linking calls the static platform method of PlatformMethods with this class's
 * lookup, the method's name and its MethodType, and keeps the returned CallSite. Linkage's array
 * has three slots: getEncodeId uses 0, fromCollision uses 2, and slot 1 holds the bootstrap handle
 * that both share, so whichever method links first resolves it. Each slot is set once, and a
 * LinkageError is stored in place of a value and rethrown on later calls.
 */
package me.shedaniel.architectury.hooks;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;

import me.shedaniel.architectury.annotations.ExpectPlatform;
import me.shedaniel.architectury.annotations.ExpectPlatform$Transformed;

import net.minecraft.class_1297;
import net.minecraft.class_3726;

import org.jetbrains.annotations.Nullable;

public final class EntityHooks {
    private EntityHooks() {}
    
    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static String getEncodeId(class_1297 entity) {
        return linkGetEncodeId(entity);
    }

    /**
     * Links slot 0 only if it is empty, and concurrent first calls may each run the bootstrap.
     * keep then keeps just the first result, and every thread uses that one.
     */
    private static String linkGetEncodeId(class_1297 entity) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The type from getEncodeIdType is checked against the returned target in site, so
                // a bootstrap that binds a different signature fails here rather than at
                // invokeExact.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "getEncodeId", getEncodeIdType()), null);
            } catch (java.lang.LinkageError error) {
                // Caching the error means that a failed getEncodeId link fails again on each later
                // call without running the bootstrap again.
                linked = Linkage.keep(0, null, error);
            }
        }
        java.lang.invoke.MethodHandle target = ((java.lang.invoke.CallSite) linked.get()).getTarget();
        try {
            // The (String) cast gives this call the symbolic type (class_1297)String, which must
            // equal the linked target's type for invokeExact to accept it.
            return (String) target.invokeExact(entity);
        } catch (Throwable thrown) {
            throw Linkage.<Error>pass(thrown);
        }
    }

    // Lazily linked values: cells 0 and 2 hold call sites, cell 1 the bootstrap handle.
    private static final class Linkage {
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(3);
        final Object content;
        final java.lang.LinkageError error;

        Linkage(Object content, java.lang.LinkageError error) {
            this.content = content;
            this.error = error;
        }

        /**
         * compareAndSet from null means only the first value written to a slot survives. The
         * re-read returns that value, even when it came from another thread.
         */
        static Linkage keep(int index, Object content, java.lang.LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(content, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return content;
        }

        /**
         * arguments holds the lookup, the name and the expected MethodType in that order, so
         * arguments[2] is the type the target must match. Non-Error throwables become
         * BootstrapMethodError.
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
         * Maps reflective failures to LinkageErrors. For example, an IllegalAccessException
         * without a cause becomes an IllegalAccessError carrying its message, with the exception
         * as its cause. Kinds that are not listed become IncompatibleClassChangeError.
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
         * Rethrows any throwable unchanged; the erased cast lets checked exceptions out without a
         * throws clause on the callers.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Looks up the bootstrap in slot 1 at most once for both methods. A lookup failure is stored,
     * so each later link attempt gets the same error.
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

    private static MethodType getEncodeIdType() {
        return MethodType.methodType(String.class, class_1297.class);
    }

    @Nullable
    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static class_1297 fromCollision(class_3726 ctx) {
        return linkFromCollision(ctx);
    }

    /**
     * Follows the same pattern as getEncodeId but uses slot 2, so a failed link here leaves
     * getEncodeId untouched, although both depend on the bootstrap in slot 1.
     */
    private static class_1297 linkFromCollision(class_3726 ctx) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "fromCollision", fromCollisionType()), null);
            } catch (java.lang.LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        java.lang.invoke.MethodHandle target = ((java.lang.invoke.CallSite) linked.get()).getTarget();
        try {
            // The (class_1297) cast fixes the symbolic type to (class_3726)class_1297, which
            // matches fromCollisionType exactly.
            return (class_1297) target.invokeExact(ctx);
        } catch (Throwable thrown) {
            throw Linkage.<Error>pass(thrown);
        }
    }

    private static MethodType fromCollisionType() {
        return MethodType.methodType(class_1297.class, class_3726.class);
    }
}
