/*
 * A single-choice list preference shown in a MaterialDialog. Each row has a title, an optional
 * summary, an optional icon and a check mark. prepareDialog finds the row that matches the stored
 * value and installs EntryAdapter. onSelection records the picked row, marks the result positive
 * and dismisses the dialog. onDialogClosed then persists the matching entry value if the change
 * listener agrees. The android:summary text is kept as a format string and filled with the current
 * entry. The value goes into instance state only for a non-persistent preference.
 */
package com.qualemex.shared.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

public class SummaryListPreference extends MaterialDialogPreference {
    /**
     * entries and entryValues are parallel arrays: the label at index i belongs to the value at
     * index i.
     */
    CharSequence[] entries;
    private CharSequence[] entrySummaries;
    CharSequence[] entryValues;
    private Drawable[] entryIcons;
    /**
     * Holds one resource id per entry, with -2 meaning no icon; -1 selects the Drawable at the
     * same position in entryIcons.
     */
    private int[] entryIconResources;
    private Drawable iconBackground;
    private int itemLayout;
    private String value;

    /**
     * Holds the text last passed to setSummary and is used with String.format. Example: "Theme:
     * %s" with the entry "Dark" gives "Theme: Dark".
     */
    private String summaryFormat;

    /**
     * The index of the checked row, or -1 when the value has no matching entry.
     */
    protected int selectedIndex;
    private boolean centerIcons;

    public SummaryListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SummaryListPreference);
        entries = a.getTextArray(R.styleable.SummaryListPreference_android_entries);
        entryValues = a.getTextArray(R.styleable.SummaryListPreference_android_entryValues);
        entrySummaries = a.getTextArray(R.styleable.SummaryListPreference_entrySummaries);
        final int iconsId = a.getResourceId(R.styleable.SummaryListPreference_entryIcons, 0);
        if (iconsId != 0) {
            // A missing icon (@null) reads as -2, the code for no icon.
            final TypedArray icons = context.getResources().obtainTypedArray(iconsId);
            entryIconResources = new int[icons.length()];
            for (int i = 0; i < entryIconResources.length; i++) {
                entryIconResources[i] = icons.getResourceId(i, -2);
            }
            icons.recycle();
        }
        iconBackground = a.getDrawable(R.styleable.SummaryListPreference_iconBackground);
        itemLayout = a.getResourceId(R.styleable.SummaryListPreference_itemLayout, R.layout.summary_list_item);
        centerIcons = a.getBoolean(R.styleable.SummaryListPreference_centerIcons, false);
        a.recycle();
        // The framework keeps android:summary without calling setSummary; it is the format.
        setSummary(super.getSummary());
    }

    /**
     * Resets the summary to the format so getSummary is consulted again, then writes the string.
     */
    private void persistValue(String value) {
        this.value = value;
        final String summaryFormat = this.summaryFormat;
        /*
         * Clear the summary first, then set it again, so the view refreshes.
         */
        super.setSummary(null);
        super.setSummary(summaryFormat);
        persistString(value);
    }

    private int getValueIndex() {
        return indexOfValue(value);
    }

    /**
     * Scans from the end, so when values repeat the last index wins. Example: for {"a","b","a"}
     * and "a" it returns 2. A null value or a null entryValues array gives -1.
     */
    private int indexOfValue(String value) {
        final CharSequence[] entryValues = this.entryValues;
        if (value != null && entryValues != null) {
            for (int i = entryValues.length - 1; i >= 0; i--) {
                if (entryValues[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Builds the list row for the entry at the given position.
     */
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        // Reuses rows through the ViewHolder stored as the tag. Summary, checkbox and icon are
        // used without null checks, so itemLayout must contain all three; the title may be
        // missing.
        final ViewHolder vh;
        View row = convertView;
        if (convertView == null) {
            row = LayoutInflater.from(context).inflate(itemLayout, parent, false);
            vh = new ViewHolder();
            vh.title = row.findViewById(android.R.id.title);
            vh.summary = row.findViewById(android.R.id.summary);
            vh.checkBox = row.findViewById(android.R.id.checkbox);
            vh.icon = row.findViewById(android.R.id.icon);

            if (centerIcons) {
                vh.icon.setScaleType(ImageView.ScaleType.CENTER);
            }
            row.setTag(vh);
        } else {
            vh = (ViewHolder) row.getTag();
        }
        // The position is updated on every bind, so a click handler on a reused row reads the
        // current row.
        vh.position = position;

        if(vh.title != null) vh.title.setText(entries[position]);

        final CharSequence summary = entrySummaries != null ? entrySummaries[position] : null;
        vh.summary.setText(summary);
        /*
         * An empty or single-space summary hides the summary view.
         */
        if (TextUtils.isEmpty(summary) || " ".equals(summary)) {
            vh.summary.setVisibility(View.GONE);
        } else {
            vh.summary.setVisibility(View.VISIBLE);
        }

        // -2 hides the icon and clears it, -1 uses a Drawable from entryIcons (null when that
        // array is too short), and any other value is a resource id.
        final int iconResource = entryIconResources == null ? -2 : entryIconResources[position];
        if (iconResource == -2) {
            /* No icon */
            vh.icon.setVisibility(View.GONE);
            vh.icon.setImageDrawable(null);
            vh.icon.setContentDescription(null);
        } else if (iconResource == -1) {
            final Drawable icon;
            /* Drawable icon */
            icon = entryIcons == null || position >= entryIcons.length
                    ? null
                    : entryIcons[position];

            vh.icon.setImageDrawable(icon);
            vh.icon.setVisibility(View.VISIBLE);
            // The entry label becomes the icon's content description only when there is no visible
            // title text.
            if (vh.title == null || TextUtils.isEmpty(vh.title.getText())) {
                vh.icon.setContentDescription(entries[position]);
            }
        } else {
            /* Resource icon. */
            vh.icon.setImageResource(iconResource);
            vh.icon.setVisibility(View.VISIBLE);
            if (vh.title == null || TextUtils.isEmpty(vh.title.getText())) {
                vh.icon.setContentDescription(entries[position]);
            }
        }

        /* Set a background for the icon. */
        vh.icon.setBackgroundDrawable(iconBackground);
        vh.checkBox.setChecked(selectedIndex == position);
        return row;
    }

    protected static final class ViewHolder {
        public TextView title;
        public TextView summary;
        public ImageView icon;
        public CheckedTextView checkBox;
        public int position;
    }

    /**
     * Each item and its id is the row position, and the count is entries.length.
     */
    public final class EntryAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            return entries.length;
        }

        @Override
        public final Object getItem(int position) {
            return position;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView, parent);
        }
    }

    @Override
    public final void onSelection(MaterialDialog dialog, View itemView, int index, CharSequence text) {
        selectedIndex=index;
        final MaterialDialog materialDialog = this.dialog;
        resetResult();
        materialDialog.dismiss();
    }

    /**
     * dismissResult stays -2 here, so a dismissal without a pick is not positive.
     */
    @Override
    protected void prepareDialog(MaterialDialog.Builder builder) {
        // Fails before the dialog is built if either array is missing.
        if (entries == null || entryValues == null) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array.");
        }

        // Recomputed from the stored value every time the dialog opens, so the checked row follows
        // the persisted value.
        selectedIndex = getValueIndex();
        builder.adapter(new EntryAdapter(), this);
        // Clears the title that showDialog set, so the list appears without a title.
        builder.title(null);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        final CharSequence[] entryValues = this.entryValues;
        final int index = selectedIndex;
        // A positive close with index -1, meaning no match, persists nothing; the summary is
        // refreshed in every case.
        if (positiveResult && index >= 0 && entryValues != null) {
            final String value = entryValues[index].toString();
            if (callChangeListener(value)) {
                persistValue(value);
            }
        }
        refreshSummary();
    }

    /**
     * Formats the summary with the current entry, or with the value if no entry matches.
     * 
     * {@inheritDoc}
     */
    @Override
    public CharSequence getSummary() {
        // When no entry matches, the raw value is shown instead; without a format or any text, the
        // plain superclass summary is returned.
        CharSequence entry = getEntry();
        if (entry == null ){
            entry = value;
        }

        final String summaryFormat = this.summaryFormat;
        if (summaryFormat != null && entry != null) {
            return String.format(summaryFormat, entry);
        } else {
            return super.getSummary();
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default value attribute is read as a plain string.
        return a.getString(index);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a state of exactly SummaryListSavedState is unwrapped.
        if (state != null && state.getClass().equals(SummaryListSavedState.class)) {
            final SummaryListSavedState s = (SummaryListSavedState) state;
            // The value goes back first, so a dialog that the super state reopens checks its row.
            persistValue(s.value);
            super.onRestoreInstanceState(s.getSuperState());
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference reloads its value from storage, so the superclass state is
        // returned without the value.
        if (isPersistent()) {
            return superState;
        }

        final SummaryListSavedState s = new SummaryListSavedState(superState);
        s.value = value;
        return s;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // On restore the persisted string is read, with the current value as the fallback;
        // otherwise the default is cast to String.
        String value = restoreValue ? getPersistedString(this.value) : (String)defaultValue;
        persistValue(value);
    }

    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
        if (summary == null && summaryFormat != null) {
            summaryFormat = null;
        } else if (summary != null && !summary.equals(summaryFormat)) {
            summaryFormat = summary.toString();
        }
    }

    /**
     * The parcel holds the superclass state followed by the value string.
     */
    private static class SummaryListSavedState extends BaseSavedState {
        String value;

        public SummaryListSavedState(Parcel source) {
            super(source);
            value = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(value);
        }

        public SummaryListSavedState(Parcelable superState) {
            super(superState);
        }

        public static final Parcelable.Creator<SummaryListSavedState> CREATOR =
                new Parcelable.Creator<SummaryListSavedState>() {
                    public SummaryListSavedState createFromParcel(Parcel in) {
                        return new SummaryListSavedState(in);
                    }

                    public SummaryListSavedState[] newArray(int size) {
                        return new SummaryListSavedState[size];
                    }
                };
    }
    /**
     * Returns null when the value has no match or when entries is shorter than entryValues at that
     * index.
     */
    public CharSequence getEntry() {
        final int index = getValueIndex();
        final CharSequence[] entries = this.entries;
        return index >= 0 && entries != null && entries.length > index
                ? entries[index] : null;
    }


    /**
     * Setting null and then the format again makes the summary view refresh.
     */
    protected final void refreshSummary() {
        /*
         * Clear the summary first, then set it again, so the view refreshes.
         */
        super.setSummary(null);
        super.setSummary(summaryFormat);
    }

}
