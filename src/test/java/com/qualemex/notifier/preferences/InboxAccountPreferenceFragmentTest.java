/*
 * Tests the account screen end to end through StartApp: which accounts are listed, how the ticks
 * are stored on pause under inbox_gmail_accounts, and the empty screen after a failed lookup. Each
 * test adds accounts through the shadow AccountManager, launches the launcher activity and reads
 * rows by index from the fragment's PreferenceScreen. The tests expect the rows in the order the
 * accounts were added.
 */
package com.qualemex.notifier.preferences;

import static com.qualemex.notifier.StartApp.fragment;
import static com.qualemex.notifier.StartApp.launch;
import static com.qualemex.notifier.StartApp.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InboxAccountPreferenceFragmentTest {
    /**
     * The default shared preferences, where the tests read back the stored selection and seed it
     * beforehand.
     */
    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Rows are expected to be CheckBoxPreferences.
     */
    private static CheckBoxPreference row(Activity activity, int index) {
        return (CheckBoxPreference) fragment(activity).getPreferenceScreen().getPreference(index);
    }

    @Test
    public void listsGmailAccountsUntickedWhenNothingIsStored() throws Exception {
        // An account without the Gmail feature is not listed.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("other@example.com", "com.google"));
        // launch gives both of these accounts the mail feature. The bare account added above lacks
        // it, so two rows are expected rather than three.
        final Activity activity = launch("a@gmail.com", "b@gmail.com").get();

        assertEquals(2, fragment(activity).getPreferenceScreen().getPreferenceCount());
        assertEquals("a@gmail.com", row(activity, 0).getTitle());
        assertEquals("b@gmail.com", row(activity, 1).getTitle());
        // Nothing is stored yet, so no row starts ticked.
        assertFalse(row(activity, 0).isChecked() || row(activity, 1).isChecked());
    }

    @Test
    public void tickedAccountsAreStoredOnPauseAndShownTickedAgain() throws Exception {
        final ActivityController<? extends Activity> controller = launch("a@gmail.com", "b@gmail.com", "c@gmail.com");
        final PreferenceScreen screen = fragment(controller.get()).getPreferenceScreen();
        // Each click toggles a row. Row 0 goes on, row 2 goes on and then off again, and row 1
        // goes on, which leaves a and b ticked.
        screen.onItemClick(null, null, 0, 0);
        screen.onItemClick(null, null, 2, 0);
        screen.onItemClick(null, null, 2, 0);
        screen.onItemClick(null, null, 1, 0);
        // The fragment's background thread is taken before teardown so the test can wait until it
        // ends after destroy.
        final Thread background = ((Handler) ReflectionHelpers.getField(fragment(controller.get()), "backgroundHandler"))
                .getLooper().getThread();
        controller.pause().stop().destroy();
        background.join(5000);
        // The thread must quit within five seconds of destroy, so the stored set is final before
        // it is read.
        assertFalse(background.isAlive());

        assertEquals(new HashSet<>(Arrays.asList("a@gmail.com", "b@gmail.com")),
                preferences.getStringSet("inbox_gmail_accounts", null));
        // A fresh launch sees the accounts already added, so the stored ticks must show again on
        // the first two rows.
        final Activity again = open().get();
        assertTrue(row(again, 0).isChecked() && row(again, 1).isChecked());
        assertFalse(row(again, 2).isChecked());
    }

    @Test
    public void failedLookupLeavesTheScreenEmptyAndPausingKeepsTheStoredSet() throws Exception {
        preferences.edit().putStringSet("inbox_gmail_accounts", Collections.singleton("old@gmail.com")).commit();
        // The next AccountManager answer fails, so getResult throws in the callback and no rows
        // are built.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).setAuthenticationErrorOnNextResponse(true);
        final ActivityController<? extends Activity> controller = launch("a@gmail.com");
        // Pausing with no account list must not overwrite the seeded set.
        controller.pause();

        assertEquals(0, fragment(controller.get()).getPreferenceScreen().getPreferenceCount());
        assertEquals(Collections.singleton("old@gmail.com"), preferences.getStringSet("inbox_gmail_accounts", null));
    }
}
