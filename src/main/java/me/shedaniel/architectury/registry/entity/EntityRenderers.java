/*
 * Hands a register call taking a class_1299 and a class_5617 to a target obtained at run time from
 * the bootstrap PlatformMethods.platform. Linkage.cells stores the bootstrap handle in slot 1 and
 * the call site in slot 0. Each is created on first use and written once by compareAndSet. Linking
 * failures are stored as LinkageErrors in the same slots, so they are raised again on every later
 * call. After the first call, each call only reads slot 0 and invokes the target with invokeExact.
 */
package me.shedaniel.architectury.registry.entity;

import architectury_inject_architectury_common_e09e9795a5df4be9af00ec9a83209746.PlatformMethods;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import me.shedaniel.architectury.annotations.ExpectPlatform;
import me.shedaniel.architectury.annotations.ExpectPlatform$Transformed;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_5617;

/**
 * A class used to register entity renderers, registering a renderer will ensure
 * that the entity can be rendered on-screen!
 *
 * @see #register(class_1299, class_5617)
 */
@Environment(EnvType.CLIENT)
public final class EntityRenderers {
    private EntityRenderers() {
    }

    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static <T extends class_1297> void register(class_1299<T> type, class_5617<T> renderer) {
        // The type variable T is not kept past this point. The arguments are forwarded as raw
        // class_1299 and class_5617 with no checks.
        invokeRegister(type, renderer);
    }
    /**
     * Raw parameters give the invokeExact below the symbolic type (class_1299, class_5617)void,
     * which equals registerType. On first use, slot 0 is filled with the call site or with the
     * LinkageError from linking. Only LinkageErrors are cached; other Errors leave slot 0 empty.
     */
    private static void invokeRegister(class_1299 type, class_5617 renderer) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Runs platformHandle before createCallSite. If the bootstrap lookup failed, that
                // LinkageError lands in slot 0 too.
                linkage = Linkage.keep(0, Linkage.createCallSite(platformHandle(), MethodHandles.lookup(), "register", registerType()), null);
            }
            catch (LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }
        // Failures from get and from the target both go through rethrow. Because invokeExact
        // checks the type at every call, the type check in createCallSite is what keeps this call
        // from failing.
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(type, renderer);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Caches the bootstrap handle in slot 1, or the LinkageError from looking it up. A
     * NoSuchMethodException, for example, is stored as a NoSuchMethodError with the same message.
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
        // Parameter and return types that PlatformMethods.platform must declare exactly for
        // findStatic to succeed.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType registerType() {
        // Compared by createCallSite with the returned target's type. Any difference makes linking
        // fail with BootstrapMethodError.
        return MethodType.methodType(void.class, class_1299.class, class_5617.class);
    }

    private static final class Linkage {
        /**
         * Two slots, 0 for the call site and 1 for the bootstrap handle, each set at most once and
         * never cleared.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(2);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The slot's first writer wins. Every caller, including one whose compareAndSet failed,
         * gets the stored Linkage back, so each sees one result.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            Linkage.cells.compareAndSet(index, null, new Linkage(value, error));
            return Linkage.cells.get(index);
        }

        /**
         * A stored error is thrown on every call. A stored value is returned otherwise, and the
         * callers cast it to the type their slot holds.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * The call site is checked against arguments[2] so that a later invokeExact cannot fail
         * on a type mismatch.
         */
        static Object createCallSite(MethodHandle bootstrap, Object ... arguments) {
            // Any Error from the bootstrap is rethrown as is. Every other throwable, including the
            // ClassCastException and WrongMethodTypeException raised by the checks, becomes the
            // cause of a new BootstrapMethodError.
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
         * Rejects a bootstrap with fewer than two parameters or no leading Lookup. Otherwise it
         * calls the bootstrap and casts the result to the class in arguments[2] via an identity
         * handle and invoke. A cast failure ends up wrapped in BootstrapMethodError.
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
         * Picks a LinkageError subtype by the reflective exception's type, and falls back to
         * IncompatibleClassChangeError for other types. If the exception was itself caused by a
         * LinkageError, that cause is returned instead of a new error.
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
            // The cause chain keeps the real failure: the exception's own cause if it has one,
            // otherwise the exception.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Used as throw Linkage.rethrow(t). The method always throws before returning, and the
         * unchecked cast lets checked throwables pass.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
