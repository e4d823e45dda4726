/*
 * Returns an int for a class_1767 by calling an implementation that is bound at run time. The
 * first call looks up the static platform method of PlatformMethods and calls it with this class's
 * lookup, the name "getColorValue" and the type (class_1767)int. It keeps the CallSite that comes
 * back, and later calls reuse it. Linkage holds the bootstrap handle and the call site in a shared
 * array whose slots are set once. A LinkageError from either step is stored and rethrown on every
 * later call.
 */
package me.shedaniel.architectury.hooks;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;

import me.shedaniel.architectury.annotations.ExpectPlatform;
import me.shedaniel.architectury.annotations.ExpectPlatform$Transformed;

import net.minecraft.class_1767;

public class DyeColorHooks {
    private DyeColorHooks() {}
    
    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static int getColorValue(class_1767 color) {
        return linkGetColorValue(color);
    }

    /**
     * Slot 0 is checked without locking. Several threads may run the bootstrap at once, but only
     * the first Linkage stored is ever used.
     */
    private static int linkGetColorValue(class_1767 color) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Passing getColorValueType here, and checking it in site, ties the linked target
                // to (class_1767)int, the exact type that invokeExact expects below.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "getColorValue", getColorValueType()), null);
            } catch (java.lang.LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        // get rethrows a cached link error before the target is touched. The target is fetched
        // from the call site on every call rather than kept.
        java.lang.invoke.MethodHandle target = ((java.lang.invoke.CallSite) linked.get()).getTarget();
        try {
            // The (int) cast makes the call's symbolic type (class_1767)int. Dropping or changing
            // the cast would make invokeExact fail with WrongMethodTypeException.
            return (int) target.invokeExact(color);
        } catch (Throwable thrown) {
            // Exceptions from the target, checked or unchecked, reach the caller as they were
            // thrown, because pass rethrows them through an erased type.
            throw Linkage.<Error>pass(thrown);
        }
    }

    // Lazily linked values: cell 0 holds the call site, cell 1 the bootstrap handle.
    private static final class Linkage {
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(2);
        final Object content;
        final java.lang.LinkageError error;

        Linkage(Object content, java.lang.LinkageError error) {
            this.content = content;
            this.error = error;
        }

        static Linkage keep(int index, Object content, java.lang.LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(content, error));
            return cells.get(index);
        }

        /**
         * Callers of keep pass either content with a null error or a null content with an error,
         * so this yields the value or throws the stored error.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return content;
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and checks that it returned a CallSite
         * whose target type equals arguments[2], the expected type. Errors pass through; any other
         * throwable is wrapped in BootstrapMethodError.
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

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Resolves the bootstrap once into slot 1, which every linking method shares. A
     * ReflectiveOperationException from findStatic is turned into a LinkageError by failure and is
     * cached like any other link error.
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

    private static MethodType getColorValueType() {
        return MethodType.methodType(int.class, class_1767.class);
    }
}
