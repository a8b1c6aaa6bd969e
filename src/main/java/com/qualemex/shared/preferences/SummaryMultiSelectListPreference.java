/*
 * A multi-choice version of the list preference that stores a set of strings under the preference
 * key. selectedValues is the committed set. When the dialog opens, pendingValues is copied from
 * it; row clicks then toggle entries in pendingValues. On a positive close with changes, the
 * pending set is handed to the change listener and committed. The summary lists the labels of the
 * selected entries.
 */
package com.qualemex.shared.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashSet;
import java.util.Set;

public class SummaryMultiSelectListPreference extends SummaryListPreference {
    /**
     * selectedValues holds what is stored; pendingValues holds the picks while the dialog is open.
     */
    private Set<String> selectedValues = new HashSet<>(), pendingValues = new HashSet<>();
    /**
     * Set by any row click and cleared on close, so a close without clicks saves nothing.
     */
    private boolean changed;

    public SummaryMultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Updates selectedValues even when the preference does not persist, and writes only when the
     * set differs from the stored one.
     */
    private void persistValues(Set<String> values) {
        selectedValues.clear();
        selectedValues.addAll(values);

        if (!shouldPersist()) {
            return;
        }

        if (!values.equals(getPersistedValues(null))) {
            final SharedPreferences.Editor editor = getEditor();
            editor.putStringSet(getKey(), values);
            editor.apply();
        }
    }

    /**
     * Reads the stored string set, or returns def when the preference does not persist.
     */
    private Set<String> getPersistedValues(Set<String> def) {
        if (!shouldPersist()) {
            return def;
        }

        final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        return prefs.getStringSet(getKey(), def);
    }

    /**
     * A row click toggles that row's value among the pending picks and its check mark.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        // remove returns false when the value was absent, so a single call both tests and removes;
        // in that case the value is added.
        @Override
        public void onClick(View view) {
            final ViewHolder vh = (ViewHolder) view.getTag();
            final String value = entryValues[vh.position].toString();
            if (!pendingValues.remove(value)) {
                pendingValues.add(value);
            }
            changed = true;
            vh.checkBox.setChecked(pendingValues.contains(value));
        }
    };

    @Override
    protected final View getItemView(int position, View convertView, ViewGroup parent) {
        final View view = super.getItemView(position, convertView, parent);
        view.setOnClickListener(itemClickListener);

        final ViewHolder vh = (ViewHolder) view.getTag();
        vh.checkBox.setChecked(pendingValues.contains(entryValues[vh.position].toString()));
        return view;
    }

    @Override
    public final CharSequence getEntry() {

        final CharSequence[] entries = this.entries;
        final CharSequence[] entryValues = this.entryValues;
        final StringBuilder sb = new StringBuilder();
        boolean first = true;

        if (entries != null && entryValues != null) {
            for (int i = 0; i < entries.length; i++) {
                if (selectedValues.contains(entryValues[i].toString())) {
                    if (!first) {
                        sb.append(", ");
                    }
                    sb.append(entries[i]);
                    first = false;
                }
            }
        }

        if (first) {
            sb.append("None");
        }

        return sb;
    }


    @Override
    protected final void prepareDialog(MaterialDialog.Builder builder) {
        builder.adapter(new EntryAdapter(), this);
        pendingValues.clear();
        pendingValues.addAll(selectedValues);
        dismissResult = -1;
        builder.positiveText(android.R.string.ok);
    }

    @Override
    protected final void onDialogClosed(boolean positiveResult) {
        // The live pendingValues set is passed on, and persistValues copies it into
        // selectedValues.
        if (positiveResult && changed) {
            final Set<String> values = pendingValues;
            if (callChangeListener(values)) {
                persistValues(values);
            }
        }
        changed = false;
        refreshSummary();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        final CharSequence[] array = a.getTextArray(index);
        final int len = array.length;
        final Set<String> values = new HashSet<>();

        for (int i = 0; i < len; i++) {
            values.add(array[i].toString());
        }
        return values;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // The fallback is a copy of the current selection, so that persistValues does not clear
        // the same set it reads from.
        final Set<String> values = restoreValue
                ? getPersistedValues(new HashSet<>(selectedValues))
                : (Set<String>) defaultValue;

        persistValues(values);
    }
}
