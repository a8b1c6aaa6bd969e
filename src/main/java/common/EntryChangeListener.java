package common;

import android.preference.Preference;

import com.qualemex.notifier.preferences.InboxAccountPreferenceFragment;

/**
 * Keeps an account row's entry in step with its check box; the change always goes through.
 */
public final class EntryChangeListener implements Preference.OnPreferenceChangeListener {
    private final InboxAccountPreferenceFragment.AccountEntry entry;

    public EntryChangeListener(InboxAccountPreferenceFragment fragment, InboxAccountPreferenceFragment.AccountEntry entry) {
        this.entry = entry;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        entry.selected = (Boolean) newValue;
        return true;
    }
}
