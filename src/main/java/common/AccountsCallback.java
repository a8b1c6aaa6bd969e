package common;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qualemex.notifier.preferences.InboxAccountPreferenceFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Runs on the fragment's background handler with the Google accounts found. Each becomes an
 * AccountEntry, selected when its name is in the stored set; the list is handed to the fragment
 * and the rows are built on the main thread. A failed lookup is logged and leaves the screen empty.
 */
public final class AccountsCallback implements AccountManagerCallback<Account[]> {
    private final InboxAccountPreferenceFragment fragment;
    private final SharedPreferences preferences;

    public AccountsCallback(InboxAccountPreferenceFragment fragment, SharedPreferences preferences) {
        this.fragment = fragment;
        this.preferences = preferences;
    }

    @Override
    public void run(AccountManagerFuture<Account[]> future) {
        final Account[] result;
        try {
            result = future.getResult();
        } catch (Exception e) {
            Log.e("AccountsCallback", "Account lookup failed", e);
            return;
        }

        final Set<String> selectedNames = preferences.getStringSet("inbox_gmail_accounts", EmptySets.EMPTY_SET);
        final List<InboxAccountPreferenceFragment.AccountEntry> entries = new ArrayList<>();
        for (Account account : result) {
            final InboxAccountPreferenceFragment.AccountEntry entry = new InboxAccountPreferenceFragment.AccountEntry();
            entry.displayName = account.name;
            entry.selected = selectedNames.contains(account.name);
            entries.add(entry);
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.accounts = entries;
                InboxAccountPreferenceFragment.populateAccounts(fragment, entries);
            }
        });
    }
}
