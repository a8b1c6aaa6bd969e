/*
 * Checks that the example XML's app-icon preferences take the icon of the first installed package
 * in their package list. install registers a package with the shadow PackageManager and gives it
 * its own icon object, so assertSame proves that a preference used that very drawable. The second
 * test also shows a missing first package falling through to the next one in the list.
 */
package com.qualemex.notifier.preferences.widget;

import static com.qualemex.notifier.StartExample.screen;
import static com.qualemex.notifier.StartExample.show;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceScreen;

import com.qualemex.notifier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppIconPreferenceTest {
    private static Drawable install(String packageName) {
        final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(pm).installPackage(info);
        // A new ColorDrawable per call makes each package's icon a distinct object for assertSame.
        final Drawable icon = new ColorDrawable(0xff00ff00);
        shadowOf(pm).setApplicationIcon(packageName, icon);
        return icon;
    }

    @Test
    public void iconIsThatOfTheFirstInstalledPackage() {
        final Drawable mail = install("com.google.android.gm");
        final Drawable inbox = install("com.google.android.apps.inbox");
        // The screen is built only after both packages are installed.
        final PreferenceScreen screen = screen(show(R.xml.example_preferences).get());

        // With both packages installed, each preference gets the icon of the first package in its
        // own list.
        assertSame(mail, screen.findPreference("mail_app").getIcon());
        assertSame(inbox, screen.findPreference("inbox_app").getIcon());
    }

    @Test
    public void noneInstalledLeavesNoIconAndAMissingFirstPackageFallsToTheNext() {
        PreferenceScreen screen = screen(show(R.xml.example_preferences).get());
        // With nothing installed, the icon stays null rather than getting a placeholder.
        assertNull(screen.findPreference("mail_app").getIcon());
        assertNull(screen.findPreference("inbox_app").getIcon());

        // mail_app lists "com.google.android.gm,com.google.android.apps.inbox"
        final Drawable inbox = install("com.google.android.apps.inbox");
        // A new screen is built so that the new install is seen. mail_app's first package is
        // absent, so it takes the icon of the next one.
        screen = screen(show(R.xml.example_preferences).get());
        assertSame(inbox, screen.findPreference("mail_app").getIcon());
    }
}
