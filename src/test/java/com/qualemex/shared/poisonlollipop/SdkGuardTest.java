package com.qualemex.shared.poisonlollipop;

import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.SQLiteMode;

// No native runtime: the one pom.xml pins has no Linux Arm build
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@SQLiteMode(SQLiteMode.Mode.LEGACY)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SdkGuardTest {
    @Test
    public void refusesLollipopAndLater() {
        assertThrows(RuntimeException.class, () -> SdkGuard.failIfLollipop(PoisonResources.class));
    }
}
