package com.qualemex.notifier;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;

import com.qualemex.notifier.preferences.InboxAccountPreferenceFragment;

import common.AccountFeatures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric, the stand-in for the device: the Google accounts named in
 * -Daccounts (comma-separated) get the Gmail feature, the launcher activity starts, and each row
 * of the account list is printed with its tick.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /** Adds the Google accounts with Gmail, then opens the app. */
    public static ActivityController<? extends Activity> launch(String... names) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        for (String name : names) {
            final Account account = new Account(name, "com.google");
            shadowOf(AccountManager.get(app)).addAccount(account);
            shadowOf(AccountManager.get(app)).setFeatures(account, AccountFeatures.FEATURES);
        }
        return open();
    }

    /** Starts the launcher entry and waits until the list has arrived. */
    public static ActivityController<? extends Activity> open() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch).setup();
        awaitAccounts(controller.get());
        return controller;
    }

    public static InboxAccountPreferenceFragment fragment(Activity activity) {
        return (InboxAccountPreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The lookup answers on a background thread, then posts the rows to the main looper. */
    public static void awaitAccounts(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500 && fragment(activity).accounts == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void start() throws Exception {
        final String names = System.getProperty("accounts", "");
        final Activity activity = launch(names.isEmpty() ? new String[0] : names.split(",")).get();
        final PreferenceScreen screen = fragment(activity).getPreferenceScreen();
        System.out.println(activity.getTitle() + ": " + screen.getPreferenceCount() + " account(s)");
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            final CheckBoxPreference row = (CheckBoxPreference) screen.getPreference(i);
            System.out.println((row.isChecked() ? "[x] " : "[ ] ") + row.getTitle());
        }
    }
}
