/*
 * Shows one checkbox per Google account and saves the names of the checked accounts to the default
 * shared preferences when the fragment pauses. onCreate starts a background HandlerThread and asks
 * AccountManager for "com.google" accounts with the required features, with the callback delivered
 * on that thread. populateAccounts rebuilds the screen from a list of AccountEntry items and gives
 * each checkbox a listener holding its own entry. onPause reads the shared accounts list, which
 * stays null until something assigns it, and onDestroy stops the background thread's looper.
 */
package com.qualemex.notifier.preferences;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.qualemex.notifier.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import common.AccountFeatures;
import common.AccountsCallback;
import common.AccountsMonitor;
import common.EmptySets;
import common.EntryChangeListener;

public class InboxAccountPreferenceFragment extends PreferenceFragment {
    public AccountsMonitor accountsMonitor;
    private Handler backgroundHandler;
    public List<AccountEntry> accounts;

    public InboxAccountPreferenceFragment() {
        super();
        this.accountsMonitor = new AccountsMonitor(this);
    }

    /**
     * Rows follow list order, and each row's listener gets its own entry.
     */
    public static void populateAccounts(InboxAccountPreferenceFragment fragment, List<AccountEntry> list) {
        // The screen is cleared before the activity check, so a detached fragment is left with an
        // empty screen rather than stale rows.
        fragment.getPreferenceScreen().removeAll();
        Activity activity = fragment.getActivity();
        if(activity == null) {
            return;
        }

        Iterator<AccountEntry> iterator = list.iterator();
        while(iterator.hasNext()) {
            AccountEntry item = iterator.next();
            CheckBoxPreference preference = new CheckBoxPreference(activity);
            preference.setTitle(item.displayName);
            preference.setChecked(item.selected);
            preference.setOnPreferenceChangeListener(new EntryChangeListener(fragment, item));
            fragment.getPreferenceScreen().addPreference(preference);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        HandlerThread thread = new HandlerThread("bg");
        thread.start();
        // This handler is bound to the new thread's looper and passed to AccountManager so the
        // callback runs off the main thread; onDestroy quits this same looper.
        this.backgroundHandler = new Handler(thread.getLooper());
        this.addPreferencesFromResource(R.xml.preferences_empty);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        preferences.getStringSet("gmail_accounts", EmptySets.EMPTY_SET);
        // Google accounts are looked up with the callback running on the background thread
        AccountManager.get(this.getActivity()).getAccountsByTypeAndFeatures("com.google", AccountFeatures.FEATURES, new AccountsCallback(this, preferences), this.backgroundHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the HandlerThread started in onCreate; without it, each
        // creation of the fragment would leave a thread running.
        this.backgroundHandler.getLooper().quit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null means no account list has been set yet, so nothing is written and any stored
        // selection is kept.
        if(this.accounts == null) {
            return;
        }

        // Persist the names of the checked accounts
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit();
        // Because this is a set, two entries with the same display name are saved once; an empty
        // set is still written when nothing is checked, which clears earlier choices.
        Set<String> selectedNames = new HashSet<>();
        Iterator<AccountEntry> iterator = this.accounts.iterator();
        while(iterator.hasNext()) {
            AccountEntry entry = iterator.next();
            if(!entry.selected) {
                continue;
            }

            selectedNames.add(entry.displayName);
        }

        editor.putStringSet("inbox_gmail_accounts", selectedNames);
        // apply writes the change in the background, so pausing does not block on disk.
        editor.apply();
    }

    /**
     * One account row: its name becomes the checkbox title, and its checked state is what onPause
     * saves.
     */
    public static final class AccountEntry {
        public String displayName;
        public boolean selected;

        public AccountEntry() {
            super();
        }
    }

}
