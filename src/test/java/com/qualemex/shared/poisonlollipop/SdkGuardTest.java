/*
 * Checks that SdkGuard.failIfLollipop throws a RuntimeException when given PoisonResources on the
 * Robolectric runtime.
 */
package com.qualemex.shared.poisonlollipop;

import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkGuardTest {
    @Test
    public void refusesLollipopAndLater() {
        assertThrows(RuntimeException.class, () -> SdkGuard.failIfLollipop(PoisonResources.class));
    }
}
