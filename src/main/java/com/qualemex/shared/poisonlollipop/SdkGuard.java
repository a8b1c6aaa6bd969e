/*
 * Holds a flag for API level 21 or later and a check that throws when a class meant only for older
 * releases is used on them.
 */
package com.qualemex.shared.poisonlollipop;

import android.os.Build;

public final class SdkGuard {
    public static final boolean isLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public static void failIfLollipop(Class<?> cls) {
        if (isLollipopOrLater) {
            throw new RuntimeException("Must not use " + cls + " on Android 5.0+. " +
                    "Use the framework version instead.");
        }
    }
}
