/*
 * Checks RootDetector.isRooted under Robolectric with the Build ABI lists replaced through
 * reflection, expecting true for both ARM setups and false for the x86 one. The helper sets both
 * the 64-bit and the 32-bit list before each call, so no earlier case leaks into the next.
 */
package com.qualemex.shared.root;

import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The su found is Debian's /bin/su (util-linux), reached through /usr/bin or /bin in PATH. */
@RunWith(RobolectricTestRunner.class)
public class RootDetectorTest {
    private static boolean rooted(String[] abis64, String... abis32) {
        setStaticField(Build.class, "SUPPORTED_64_BIT_ABIS", abis64);
        setStaticField(Build.class, "SUPPORTED_32_BIT_ABIS", abis32);
        return RootDetector.isRooted();
    }

    @Test
    public void isRooted() {
        assertTrue(rooted(new String[] {"arm64-v8a"}));
        assertTrue(rooted(new String[0], "armeabi-v7a", "armeabi"));
        assertFalse(rooted(new String[] {"x86_64"}, "x86"));
    }
}
