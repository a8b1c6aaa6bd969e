/*
 * Shows any preference XML for tests. show starts a plain Activity, adds a Host fragment whose
 * arguments carry the resource id, and commits it at once. screen then fetches that fragment's
 * PreferenceScreen. Other tests call show and screen with their own XML, and example prints each
 * top-level preference's title and summary.
 */
package com.qualemex.notifier;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The library example: shows src/test/res/xml/example_preferences.xml in an activity under
 * Robolectric and prints each preference's title and summary.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /** Shows the preference XML named in its "xml" argument. */
    public static class Host extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Requires arguments that hold an xml entry. show sets them before the fragment is
            // added.
            addPreferencesFromResource(getArguments().getInt("xml"));
        }
    }

    public static ActivityController<Activity> show(int xml) {
        final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        final Host host = new Host();
        final Bundle arguments = new Bundle();
        arguments.putInt("xml", xml);
        host.setArguments(arguments);
        // commitNow runs the fragment's onCreate before returning, so the screen is ready as soon
        // as show returns.
        controller.get().getFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        return controller;
    }

    public static PreferenceScreen screen(Activity activity) {
        // The cast holds only for a content fragment that show added.
        return ((Host) activity.getFragmentManager().findFragmentById(android.R.id.content)).getPreferenceScreen();
    }

    @Test
    public void example() {
        final PreferenceScreen screen = screen(show(R.xml.example_preferences).get());
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            final Preference preference = screen.getPreference(i);
            System.out.println(preference.getTitle() + ": " + preference.getSummary());
        }
    }
}
