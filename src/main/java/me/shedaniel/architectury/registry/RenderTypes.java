/*
 * Sends two register overloads, one taking class_2248 values and one taking class_3611 values, to
 * an implementation found at run time. Each overload has its own call site, obtained from
 * PlatformMethods.platform under the same name "register". The two are told apart only by the
 * requested type, (class_1921, class_2248[])void or (class_1921, class_3611[])void. Linkage.cells
 * holds the blocks call site in slot 0, the shared bootstrap handle in slot 1 and the fluids call
 * site in slot 2. A successful link or a LinkageError is stored once per slot and reused by every
 * later call.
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

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2248;
import net.minecraft.class_3611;

/**
 * An API provided to assign render chunk layers to blocks and fluids.
 */
@Environment(EnvType.CLIENT)
public final class RenderTypes {
    private RenderTypes() {
    }

    /**
     * Register the render type to specified blocks.
     *
     * @param renderType the render type to register
     * @param blocks     the blocks to register
     */
    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static void register(class_1921 renderType, class_2248... blocks) {
        // The varargs arrive as one array and are forwarded as is. Calling with no blocks passes
        // an empty array, and passing null passes null; neither is checked here.
        invokeRegisterBlocks(renderType, blocks);
    }

    /**
     * Register the render type to specified fluids.
     *
     * @param renderType the render type to register
     * @param fluids     the fluids to register
     */
    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static void register(class_1921 renderType, class_3611... fluids) {
        // Same forwarding as the blocks overload, but it goes through its own call site in slot 2,
        // so linking one overload never links the other.
        invokeRegisterFluids(renderType, fluids);
    }
    /**
     * On first use, slot 0 is filled with either the call site or the LinkageError that prevented
     * it. After that, every call reuses the slot and a failure is rethrown without retrying.
     * Errors other than LinkageError are not stored, so the next call tries again.
     */
    private static void invokeRegisterBlocks(class_1921 renderType, class_2248[] blocks) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Concurrent first calls may each invoke the bootstrap. keep keeps whichever call
                // site was stored first and returns it to both threads.
                linkage = Linkage.keep(0, Linkage.createCallSite(platformHandle(), MethodHandles.lookup(), "register", blockRegisterType()), null);
            }
            catch (LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }
        // invokeExact needs the symbolic type (class_1921, class_2248[])void to equal the target's
        // type exactly. Passing the array with its static element type is what makes it match
        // blockRegisterType.
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(renderType, blocks);
        }
        catch (Throwable throwable) {
            // Exceptions thrown by the target, and a cached LinkageError from get, are rethrown
            // untouched, including checked ones.
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Both overloads go through this method, so the bootstrap is looked up at most once no matter
     * which overload runs first. A failure to find it is cached in slot 1 as a LinkageError. That
     * error then also ends up in slot 0 or slot 2 of the caller that hit it.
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
        // Matches the standard invokedynamic bootstrap shape. PlatformMethods.platform must have
        // exactly this type or findStatic fails.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType blockRegisterType() {
        // The array class, not the element class, is the second parameter, because the target
        // receives the varargs as one array.
        return MethodType.methodType(void.class, class_1921.class, class_2248[].class);
    }
    /**
     * Same lazy linking as the blocks path, stored in slot 2, with fluidRegisterType as the type
     * the call site must have.
     */
    private static void invokeRegisterFluids(class_1921 renderType, class_3611[] fluids) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.createCallSite(platformHandle(), MethodHandles.lookup(), "register", fluidRegisterType()), null);
            }
            catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }
        // The symbolic type here is (class_1921, class_3611[])void. A call site built for the
        // blocks type would fail createCallSite's check before ever reaching this line.
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(renderType, fluids);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType fluidRegisterType() {
        // Differs from blockRegisterType only in the array class. That difference is the only
        // thing that separates the two call sites requested under the name "register".
        return MethodType.methodType(void.class, class_1921.class, class_3611[].class);
    }

    private static final class Linkage {
        /**
         * Three slots: 0 holds the blocks call site, 1 the bootstrap handle and 2 the fluids call
         * site. Each slot goes from null to a final Linkage exactly once.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(3);
        /**
         * Holds the linked object when error is null. The keep calls never store both a value and
         * an error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first Linkage stored in slot index is kept; a losing thread gets the winner's
         * entry, so concurrent callers agree.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            Linkage.cells.compareAndSet(index, null, new Linkage(value, error));
            return Linkage.cells.get(index);
        }

        /**
         * A stored error is thrown again on each call, so all callers of a failed slot see the
         * same error object.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * The target type must equal arguments[2] exactly, since callers use invokeExact.
         */
        static Object createCallSite(MethodHandle bootstrap, Object ... arguments) {
            // Anything thrown that is not an Error, including the ClassCastException and
            // WrongMethodTypeException below, ends up as a BootstrapMethodError. That is a
            // LinkageError, so the calling method caches it in its slot.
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
         * Checks that the bootstrap takes a Lookup first and at least two parameters in total,
         * then calls it. The result is converted to the class given in arguments[2] by invoking an
         * identity handle through invoke, which casts and, for primitives, unboxes. A failed
         * conversion is wrapped in BootstrapMethodError.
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
         * Maps a reflective failure to the matching LinkageError subtype: IllegalAccessException
         * becomes IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError and
         * NoSuchFieldException becomes NoSuchFieldError, each keeping the message. Any other
         * subtype becomes IncompatibleClassChangeError. If the exception's cause is already a
         * LinkageError, that cause is returned instead.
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
            // If there is no cause, the reflective exception itself becomes the cause, so the
            // original failure stays visible.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * T is inferred as an unchecked type at the call sites, so a checked throwable can leave
         * without being declared. The RuntimeException return type exists only so that callers can
         * write throw.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
