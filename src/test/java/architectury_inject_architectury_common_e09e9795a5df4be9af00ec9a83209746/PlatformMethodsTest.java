/*
 * Checks that PlatformMethods.platform fails with ClassNotFoundException for a caller that has no
 * fabric implementation class.
 */
package architectury_inject_architectury_common_e09e9795a5df4be9af00ec9a83209746;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.junit.jupiter.api.Test;

class PlatformMethodsTest {
    /**
     * MethodHandles.lookup() runs in this class, so findClass fails for it before findStatic is
     * ever reached.
     */
    @Test
    void classWithoutPlatformImplementationFailsToBind() {
        // No ...fabric.PlatformMethodsTestImpl exists for this class.
        assertThrows(ClassNotFoundException.class,
                () -> PlatformMethods.platform(MethodHandles.lookup(), "run", MethodType.methodType(void.class)));
    }
}
