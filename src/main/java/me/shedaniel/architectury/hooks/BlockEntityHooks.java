/*
 * Forwards syncData to an implementation that is chosen at run time. On first use, the static
 * platform method of PlatformMethods is looked up as a bootstrap. It is called with this class's
 * lookup, the name "syncData" and the type (class_2586)void, and the CallSite it returns is kept.
 * Linkage stores the bootstrap handle and the call site in a shared array whose slots are set at
 * most once, so threads that link at the same time all end up using one stored result. A link that
 * fails with a LinkageError is stored as well, and later calls rethrow it instead of retrying.
 */
package me.shedaniel.architectury.hooks;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;

import me.shedaniel.architectury.annotations.ExpectPlatform;
import me.shedaniel.architectury.annotations.ExpectPlatform$Transformed;

import net.minecraft.class_2586;

public class BlockEntityHooks {
    private BlockEntityHooks() {}
    
    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static void syncData(class_2586 entity) {
        linkSyncData(entity);
    }

    /**
     * Cell 0 is read first, and linking runs only while it is empty. When two threads link at
     * once, keep stores only the first result, so the losing thread drops its own call site and
     * uses the stored one.
     */
    private static void linkSyncData(class_2586 entity) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // site rejects any call site whose target type differs from syncDataType, and that
                // check is what lets the invokeExact below match. If bootstrapHandle throws its
                // cached error, the catch below stores that error in cell 0 too.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "syncData", syncDataType()), null);
            } catch (java.lang.LinkageError error) {
                // site wraps non-Error failures in BootstrapMethodError, which is itself a
                // LinkageError, so they are cached here as well. Any other Error escapes and
                // leaves the cell empty, so the next call tries again.
                linked = Linkage.keep(0, null, error);
            }
        }
        java.lang.invoke.MethodHandle target = ((java.lang.invoke.CallSite) linked.get()).getTarget();
        try {
            // Because the result is unused, this call's type is exactly (class_2586)void, the type
            // checked at link time. Any other shape would make invokeExact throw
            // WrongMethodTypeException.
            target.invokeExact(entity);
        } catch (Throwable thrown) {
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

        /**
         * Returns the slot's content after the attempt, which may be another thread's Linkage
         * rather than the one built here. A slot that has been set never changes.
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
         * Turns a lookup failure into a LinkageError. A LinkageError cause is returned as it is;
         * otherwise the exception's kind picks the error type, with IncompatibleClassChangeError
         * as the default. For example, a NoSuchMethodException with no cause becomes a
         * NoSuchMethodError with the same message and that exception as its cause.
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
         * The cast to T is erased, so the throwable leaves unchanged whether checked or not. The
         * RuntimeException return type only lets callers write throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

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

    private static MethodType syncDataType() {
        return MethodType.methodType(void.class, class_2586.class);
    }
}
