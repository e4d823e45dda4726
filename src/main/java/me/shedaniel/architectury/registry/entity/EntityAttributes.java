/*
 * Forwards a register call taking two Suppliers to an implementation found at run time through the
 * bootstrap PlatformMethods.platform. The first call resolves the bootstrap handle and caches it
 * in slot 1 of Linkage.cells. It then asks the bootstrap for a call site named "register" with the
 * type (Supplier, Supplier)void and caches that in slot 0. Later calls skip both steps and invoke
 * the cached target with invokeExact. A LinkageError during linking is cached in place of the
 * result and thrown again on each call.
 */
package me.shedaniel.architectury.registry.entity;

import architectury_inject_architectury_common_e09e9795a5df4be9af00ec9a83209746.PlatformMethods;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Supplier;

import me.shedaniel.architectury.annotations.ExpectPlatform;
import me.shedaniel.architectury.annotations.ExpectPlatform$Transformed;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_5132;

public final class EntityAttributes {
    private EntityAttributes() {
    }

    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static void register(Supplier<class_1299<? extends class_1309>> entityType, Supplier<class_5132.class_5133> attributes) {
        // The generic Supplier types erase to plain Supplier when passed on, and no check is made
        // on either value or on what they supply.
        invokeRegister(entityType, attributes);
    }
    /**
     * Raw Supplier parameters are needed so that the invokeExact below has the symbolic type
     * (Supplier, Supplier)void, which is what registerType asks for. On first use, slot 0 receives
     * either the call site or the LinkageError from linking. An Error that is not a LinkageError
     * escapes without being stored.
     */
    private static void invokeRegister(Supplier entityType, Supplier attributes) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // If two threads link at once, both may call the bootstrap, but keep returns the
                // same stored entry to each.
                linkage = Linkage.keep(0, Linkage.createCallSite(platformHandle(), MethodHandles.lookup(), "register", registerType()), null);
            }
            catch (LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }
        // A stored error from get is thrown inside this try, so it reaches the caller through
        // rethrow just like an exception from the target.
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(entityType, attributes);
        }
        catch (Throwable throwable) {
            // Rethrows unchanged, without wrapping, even when the throwable is a checked
            // exception.
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Looks up the static method once and caches the handle, or the LinkageError explaining why it
     * could not be found. findStatic's reflective exceptions are converted by toLinkageError
     * before being stored.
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
        // The (Lookup, String, MethodType)CallSite signature that findStatic requires
        // PlatformMethods.platform to have.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType registerType() {
        // Must match the erased parameter types of invokeRegister exactly, because createCallSite
        // compares it with the target's type.
        return MethodType.methodType(void.class, Supplier.class, Supplier.class);
    }

    private static final class Linkage {
        /**
         * Slot 0 holds the call site and slot 1 the bootstrap handle. A slot that is set is never
         * replaced.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(2);
        /**
         * The linked call site or method handle. It is null only when error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only succeeds on an empty slot, so the first Linkage stored wins. Reading
         * the slot back gives every caller, including a thread that lost the race, that same
         * entry.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            Linkage.cells.compareAndSet(index, null, new Linkage(value, error));
            return Linkage.cells.get(index);
        }

        /**
         * Throws the cached error if there is one. This is how a single failed link is reported
         * again on every later call.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * The returned target type must equal the requested type in arguments[2], as required by
         * invokeExact.
         */
        static Object createCallSite(MethodHandle bootstrap, Object ... arguments) {
            // Non-Error throwables, including the two type checks below, are wrapped in
            // BootstrapMethodError. That makes them LinkageErrors, which invokeRegister caches.
            // For example, a bootstrap returning a call site typed (Object, Object)void fails the
            // equality check against (Supplier, Supplier)void.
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
         * The bootstrap must take at least two parameters, the first a Lookup. Its result is cast
         * through an identity handle for the class in arguments[2], using invoke's type
         * adaptation, so an incompatible result fails with ClassCastException. That exception is
         * then wrapped in BootstrapMethodError.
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
         * Converts a reflective exception into a LinkageError. A cause that already is a
         * LinkageError is returned directly. Otherwise each of the three listed exception types
         * maps to its matching error and keeps the message, and every other type falls back to
         * IncompatibleClassChangeError.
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
            // The cause is the original cause when present. Otherwise it is the reflective
            // exception itself.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * The unchecked cast to T lets a checked exception escape without a throws clause. The
         * declared return value is never produced.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
