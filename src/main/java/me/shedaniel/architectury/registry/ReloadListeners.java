/*
 * Forwards registerReloadListener to an implementation picked at run time rather than at compile
 * time. On the first call, platformHandle looks up the static method PlatformMethods.platform, and
 * createCallSite calls it with this class's lookup, the name "registerReloadListener" and the
 * (class_3264, class_3302)void type. The resulting CallSite is cached. Both results live in
 * Linkage.cells: the bootstrap handle in slot 1 and the call site in slot 0. A failure to link is
 * stored in the same slot. Each later call reads slot 0 and invokes the call site's target with
 * invokeExact.
 */
package me.shedaniel.architectury.registry;

import architectury_inject_architectury_common_e09e9795a5df4be9af00ec9a83209746.PlatformMethods;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import me.shedaniel.architectury.annotations.ExpectPlatform;
import me.shedaniel.architectury.annotations.ExpectPlatform$Transformed;

import net.minecraft.class_3264;
import net.minecraft.class_3302;

/**
 * A class used to register reload listeners, registering a reload listener will
 * ensure that you will get a notification when resources are reloaded
 *
 * e.g. recipes!
 *
 * @see #registerReloadListener(class_3264, class_3302)
 */
public final class ReloadListeners {
    private ReloadListeners() {
    }

    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static void registerReloadListener(class_3264 type, class_3302 listener) {
        // Arguments are passed on unchanged with no null checks, so null values reach the linked
        // target as they are.
        invokeRegisterReloadListener(type, listener);
    }
    /**
     * Links lazily on first use. A LinkageError from platformHandle or from createCallSite is
     * stored in slot 0, so every later call rethrows that same error and never retries. An Error
     * that is not a LinkageError escapes without being stored, which leaves the slot empty for
     * another attempt.
     */
    private static void invokeRegisterReloadListener(class_3264 type, class_3302 listener) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Two threads that both find slot 0 empty may each run the bootstrap. keep retains
                // only the first call site, and the second is dropped.
                linkage = Linkage.keep(0,
                        Linkage.createCallSite(platformHandle(), MethodHandles.lookup(), "registerReloadListener", registerReloadListenerType()), null);
            }
            catch (LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }
        // linkage.get() is inside this try, so a cached error also leaves through rethrow. The
        // symbolic type of this invokeExact is (class_3264, class_3302)void, taken from the
        // parameters' static types and from the call being a statement. It must equal the target
        // type that createCallSite checked.
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(type, listener);
        }
        catch (Throwable throwable) {
            // rethrow throws the throwable unchanged, checked or not, without wrapping. Writing
            // throw here only tells the compiler that execution stops.
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Resolves the bootstrap handle once into slot 1. A failed lookup is turned into a
     * LinkageError and cached, so get throws it now and on every later call. The caller then
     * stores it in slot 0 as well.
     */
    private static MethodHandle platformHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(PlatformMethods.class, "platform", platformBootstrapType()), null);
            }
            catch (ReflectiveOperationException exception) {
                linkage = Linkage.keep(1, null, Linkage.toLinkageError(exception));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType platformBootstrapType() {
        // This is the (Lookup, String, MethodType)CallSite shape of an invokedynamic bootstrap.
        // findStatic fails with NoSuchMethodException unless PlatformMethods.platform has exactly
        // this type.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType registerReloadListenerType() {
        // Passed as arguments[2] to createCallSite, which rejects any call site whose target type
        // differs from this one.
        return MethodType.methodType(void.class, class_3264.class, class_3302.class);
    }

    private static final class Linkage {
        /**
         * Each slot is written at most once, by compareAndSet from null, and is never cleared.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(2);
        /**
         * Only one of value and error is set in practice: each keep call passes either a non-null
         * result with a null error, or a null value with an error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first Linkage stored in slot index is kept; a thread that loses the race gets the
         * winner's entry, so all callers see one outcome.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            Linkage.cells.compareAndSet(index, null, new Linkage(value, error));
            return Linkage.cells.get(index);
        }

        /**
         * Throws the stored error on every call, so a link that failed once is reported the same
         * way each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * The returned call site's target must exactly match the requested type in arguments[2],
         * because callers use invokeExact, which needs an exact type match.
         */
        static Object createCallSite(MethodHandle bootstrap, Object ... arguments) {
            // A ClassCastException or WrongMethodTypeException thrown below is not an Error. The
            // last catch therefore wraps it in BootstrapMethodError, a LinkageError that the
            // caller caches. Any Error thrown by the bootstrap passes through unwrapped.
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters, the first a Lookup, and calls it with
         * the given arguments. The result is passed through an identity handle for the class in
         * arguments[2]. Because invoke adapts the type, the result is cast to that class; for a
         * primitive class it is unboxed and then boxed again. A mismatch raises
         * ClassCastException, which is wrapped in BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * If the cause already is a LinkageError, it is returned as is. Otherwise the error type
         * follows the exception type. For example, a NoSuchMethodException with message m and no
         * cause becomes NoSuchMethodError(m), with the exception itself as its cause. A subtype
         * not listed, such as ClassNotFoundException, becomes IncompatibleClassChangeError.
         */
        static LinkageError toLinkageError(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The underlying cause is preferred over the wrapping exception when one exists.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
