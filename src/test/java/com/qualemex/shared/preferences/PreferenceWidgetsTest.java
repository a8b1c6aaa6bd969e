/*
 * Drives the shared preference widgets on a screen shown by StartExample from
 * R.xml.example_preferences under Robolectric. Tests click preferences through the screen's
 * onItemClick, then inspect the latest dialog from ShadowDialog and the values in the screen's
 * SharedPreferences. Dialogs report closing through the main looper, so tests idle it before
 * checking stored values or close callbacks. Covered are the switch row, a plain dialog preference
 * with save and restore, single and multi-select list dialogs, a short-screen configuration, and
 * the icon view's measuring and frame hiding.
 */
package com.qualemex.shared.preferences;

import static com.qualemex.notifier.StartExample.screen;
import static com.qualemex.notifier.StartExample.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualemex.matcompat.TintableSwitchCompat;
import com.qualemex.notifier.R;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferenceWidgetsTest {
    /**
     * JUnit makes a new instance for each test, so every test starts from a newly shown activity
     * and its screen.
     */
    private final ActivityController<Activity> controller = show(R.xml.example_preferences);
    private final PreferenceScreen screen = screen(controller.get());
    private final SharedPreferences stored = screen.getSharedPreferences();

    private void click(String key) {
        final Preference preference = screen.findPreference(key);
        // The preference's order is passed as the list position, and the parent, view and id are
        // left empty.
        screen.onItemClick(null, null, preference.getOrder(), 0);
    }

    /** A dialog reports its dismissal through the main looper. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dialog() {
        // The most recently created dialog, which may already be dismissed, so tests check
        // isShowing where that matters.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(int id) {
        final TextView view = dialog().findViewById(id);
        // Null when the dialog has no view with that id, which lets a test tell a missing part
        // from empty text.
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void switchShowsTheStoredStateAndAClickTogglesAndPersists() {
        final ViewGroup list = new ListView(controller.get());
        // With no row to recycle a fresh row is built, and its switch starts checked to match the
        // stored true.
        final View row = screen.findPreference("notify").getView(null, list);
        final TintableSwitchCompat widget = row.findViewById(android.R.id.checkbox);
        assertTrue(widget.isChecked());
        // Binding the recycled row to another switch must not feed back into the first one.
        screen.findPreference("inbox_app").getView(row, list);
        // Rebinding the row to inbox_app turns the switch off, yet notify's stored value must stay
        // true.
        assertFalse(widget.isChecked());
        assertTrue(stored.getBoolean("notify", false));

        // The row is bound back to notify first, so the click acts on a row that shows notify.
        screen.findPreference("notify").getView(row, list);
        // The click toggles the value, updates the bound switch and stores false.
        click("notify");
        assertFalse(widget.isChecked());
        assertFalse(stored.getBoolean("notify", true));

        // A listener that vetoes every change, so the next click must leave both the switch and
        // the stored value at false.
        screen.findPreference("notify").setOnPreferenceChangeListener((p, v) -> false);
        click("notify");
        assertFalse(widget.isChecked() || stored.getBoolean("notify", true));
    }

    @Test
    public void dialogOpensOnceWithItsPartsAndComesBackAfterRestore() {
        click("about");
        final Dialog dialog = dialog();
        assertTrue(dialog.isShowing());
        assertEquals("About", text(R.id.title));
        assertEquals("Counts unread mail.", text(R.id.content));
        assertEquals("Shown on tall screens.", text(R.id.buttonDefaultPositive));
        // A second click while the dialog is showing must not open another one.
        click("about");
        assertSame(dialog, dialog());

        final Bundle state = new Bundle();
        // Saved state records the open dialog; after it is dismissed, restoring must build and
        // show a new dialog.
        screen.saveHierarchyState(state);
        dialog.dismiss();
        // Lets the dismissal be delivered before the state is restored.
        idle();
        screen.restoreHierarchyState(state);
        assertTrue(dialog().isShowing());
        assertTrue(dialog() != dialog);

        // Destroying the activity must also dismiss the restored dialog.
        controller.pause().stop().destroy();
        assertFalse(dialog().isShowing());
    }

    @Test
    public void aDialogCancelledWithoutAPickIsNotPositive() {
        final boolean[] closed = new boolean[2];
        // A bare MaterialDialogPreference whose onDialogClosed records that it ran and with which
        // result.
        final MaterialDialogPreference plain = new MaterialDialogPreference(controller.get()) {
            @Override
            protected void onDialogClosed(boolean positiveResult) {
                closed[0] = true;
                closed[1] = positiveResult;
            }
        };
        plain.setKey("plain");
        screen.addPreference(plain);
        // Runs pending main-looper work after the preference is added and before it is clicked.
        idle();
        click("plain");
        // Cancelling without pressing any button must report a negative close.
        dialog().cancel();
        idle();
        assertTrue(closed[0]);
        assertFalse(closed[1]);
    }

    @Test
    @Config(qualifiers = "h320dp")
    public void shortScreenLeavesOutTheExtraMessageAndALayoutTakesTheMessage() {
        click("about");
        // At h320dp the extra message view is still there but holds empty text.
        assertEquals("", text(R.id.buttonDefaultPositive));

        // A second screen from R.xml.p_dialogs, whose first two items are opened by position.
        final PreferenceScreen dialogs = screen(show(R.xml.p_dialogs).get());
        dialogs.onItemClick(null, null, 0, 0);
        // The first dialog puts its message into the layout's android.R.id.message view.
        assertEquals("In the layout", text(android.R.id.message));
        dialogs.onItemClick(null, null, 1, 0);
        // The second dialog keeps that message view but hides it.
        assertEquals(View.GONE, dialog().findViewById(android.R.id.message).getVisibility());
    }

    private ListView openList(String key) {
        click(key);
        return dialog().findViewById(R.id.contentListView);
    }

    @Test
    public void listShowsEntriesAndAPickStoresItsValue() {
        final ListView list = openList("mode");
        // Rows are built straight from the adapter: the light row has a summary and an icon, and
        // the dark row has no icon.
        final View light = list.getAdapter().getView(0, null, list);
        final View dark = list.getAdapter().getView(1, null, list);
        assertEquals("Black on white", ((TextView) light.findViewById(android.R.id.summary)).getText().toString());
        assertEquals(View.VISIBLE, light.findViewById(android.R.id.icon).getVisibility());
        assertEquals(View.GONE, dark.findViewById(android.R.id.icon).getVisibility());
        // Only the row of the stored value, light, is checked.
        assertTrue(((Checkable) light.findViewById(android.R.id.checkbox)).isChecked());
        assertFalse(((Checkable) dark.findViewById(android.R.id.checkbox)).isChecked());

        // Picking a row closes the dialog, stores the row's value and updates the summary.
        list.performItemClick(dark, 1, 1);
        idle();
        assertFalse(dialog().isShowing());
        assertEquals("dark", stored.getString("mode", null));
        assertEquals("Mode: Dark", screen.findPreference("mode").getSummary().toString());
    }

    @Test
    public void closingWithoutAPickStoresNothingAndANonPersistentValueSurvivesRecreation() {
        openList("mode");
        // Dismissing without a pick leaves the stored light untouched.
        dialog().dismiss();
        idle();
        assertEquals("light", stored.getString("mode", null));

        // Once the preference is not persistent, a pick changes its value but not
        // SharedPreferences, and that value must survive recreate.
        screen.findPreference("mode").setPersistent(false);
        final ListView list = openList("mode");
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        assertEquals("light", stored.getString("mode", null));
        controller.recreate();
        assertEquals("Mode: Dark", screen(controller.get()).findPreference("mode").getSummary().toString());
    }

    @Test
    public void aDialogRestoredWithANonPersistentValueChecksThatValuesRow() {
        // After a non-persistent pick of dark, the dialog is reopened and the activity recreated;
        // the restored list must check dark rather than the stored light.
        screen.findPreference("mode").setPersistent(false);
        final ListView picked = openList("mode");
        picked.performItemClick(picked.getAdapter().getView(1, null, picked), 1, 1);
        idle();
        openList("mode");
        controller.recreate();
        final ListView list = dialog().findViewById(R.id.contentListView);
        assertTrue(((Checkable) list.getAdapter().getView(1, null, list).findViewById(android.R.id.checkbox)).isChecked());
    }

    @Test
    public void multiSelectStoresThePicksAndJoinsTheirEntries() {
        // The stored set starts with wed, so the summary lists Wednesday after its prefix.
        assertEquals("On: Wednesday", screen.findPreference("days").getSummary().toString());
        ListView list = openList("days");
        final View monday = list.getAdapter().getView(0, null, list);
        assertFalse(((Checkable) monday.findViewById(android.R.id.checkbox)).isChecked());
        // A click toggles the row's check; nothing is stored until the positive button is pressed.
        monday.performClick();
        assertTrue(((Checkable) monday.findViewById(android.R.id.checkbox)).isChecked());
        dialog().findViewById(R.id.buttonDefaultPositive).performClick();
        idle();
        assertEquals(new HashSet<>(Arrays.asList("mon", "wed")), stored.getStringSet("days", null));
        // The picked entries are joined with a comma and a space.
        assertEquals("On: Monday, Wednesday", screen.findPreference("days").getSummary().toString());

        list = openList("days");
        // Unticking Monday (row 0) and Wednesday (row 2) leaves an empty set, which the summary
        // shows as None.
        list.getAdapter().getView(0, null, list).performClick();
        list.getAdapter().getView(2, null, list).performClick();
        dialog().findViewById(R.id.buttonDefaultPositive).performClick();
        idle();
        assertTrue(stored.getStringSet("days", null).isEmpty());
        assertEquals("On: None", screen.findPreference("days").getSummary().toString());
    }

    @Test
    public void imageViewCapsOpenMeasuresAndHidesItsIconFrame() {
        final FrameLayout frame = new FrameLayout(controller.get());
        frame.setId(R.id.icon_frame);
        final PreferenceImageView icon = new PreferenceImageView(controller.get());
        frame.addView(icon);
        icon.setImageDrawable(new android.graphics.drawable.ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return 200;
            }

            @Override
            public int getIntrinsicHeight() {
                return 200;
            }
        });
        // A 200x200 drawable capped at 48 by max width and height measures 48x48, even though 100
        // is allowed across.
        icon.setMaxWidth(48);
        icon.setMaxHeight(48);
        icon.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(48, icon.getMeasuredWidth());
        assertEquals(48, icon.getMeasuredHeight());

        // Hiding the icon hides its parent when that parent's id is icon_frame.
        icon.setVisibility(View.GONE);
        assertEquals(View.GONE, frame.getVisibility());
        // Without that id the parent keeps its own visibility.
        frame.setId(View.NO_ID);
        frame.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        assertEquals(View.VISIBLE, frame.getVisibility());
    }
}
