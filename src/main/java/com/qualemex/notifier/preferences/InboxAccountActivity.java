/*
 * Launcher activity that places an InboxAccountPreferenceFragment in the content view when the
 * activity is first created.
 */
package com.qualemex.notifier.preferences;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher entry: shows the Inbox account screen.
 */
public class InboxAccountActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so the fragment is
        // put in place only on first creation.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new InboxAccountPreferenceFragment())
                    .commit();
        }
    }
}
