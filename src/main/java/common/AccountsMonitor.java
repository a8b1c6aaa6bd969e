package common;

import com.qualemex.notifier.preferences.InboxAccountPreferenceFragment;

/**
 * Created with the fragment; nothing else is asked of it.
 */
public final class AccountsMonitor {
    public AccountsMonitor(InboxAccountPreferenceFragment fragment) {
        super();
    }
}
