/*
 * A preference that opens a MaterialDialog when clicked. The dialog is built from styled
 * attributes: a title, an icon, a message or a custom layout, and optional positive text.
 * Subclasses change the builder in prepareDialog and get the outcome in onDialogClosed. The field
 * dismissResult carries that outcome: showDialog sets it to -2, resetResult sets it to -1 before a
 * dismissal, and onDismiss reports a positive result only when it is -1. Through reflection the
 * preference hooks the PreferenceManager activity-destroy callback for the life of each dialog.
 * When a dialog is showing, its state is saved in MaterialDialogSavedState and the dialog is
 * reopened on restore.
 */
package com.qualemex.shared.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MaterialDialogPreference
        extends Preference
        implements
        MaterialDialog.ListCallback,
        DialogInterface.OnDismissListener,
        PreferenceManager.OnActivityDestroyListener
{
    /**
     * On API 21 and later the three Dialog message fields below stay null, so clearPendingMessage
     * does nothing there.
     */
    private static final boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /**
     * Below API 21 this holds Dialog's private cancel message field, or null if the lookup fails;
     * a null field makes clearPendingMessage skip it.
     */
    private static final Field cancelMessageField =
            isLollipop ? null : findField(Dialog.class, "mCancelMessage");
    private static final Field dismissMessageField = 
            isLollipop ? null : findField(Dialog.class, "mDismissMessage");
    private static final Field showMessageField = isLollipop
            ? null : findField(Dialog.class, "mShowMessage");
    /**
     * Set once in the static block below; null when the hidden method is not found, and then each
     * registration attempt returns early.
     */
    private static final Method registerListenerMethod;
    private static final Method unregisterListenerMethod;

    /**
     * Replaced with a fresh builder each time showDialog runs.
     */
    private MaterialDialog.Builder builder;
    private CharSequence title;
    private Drawable icon;
    /**
     * The message is the dialog content when no layout is set; extraMessage is used only as
     * positive button text on tall screens.
     */
    private CharSequence message, extraMessage;
    /**
     * A value of 0 means no custom layout, so the plain message content is used.
     */
    private int layoutResource;
    private View.OnLongClickListener longClickListener;
    /**
     * Passed to every builder as its button callback.
     */
    private MaterialDialog.ButtonCallback callback;

    /**
     * The context given to the constructor; it is used for building dialogs and inflating layouts.
     */
    Context context;
    /**
     * Non-null only from showDialog until onDismiss; onClick and onActivityDestroy check it for a
     * showing dialog.
     */
    MaterialDialog dialog;
    /* -1 means the dialog was closed with a positive result. */
    protected int dismissResult;

    /**
     * Returns null when no layout resource was set, which tells showDialog to fall back to plain
     * content; the view is inflated without a parent.
     */
    private View inflateLayout(Context context) {
        if (layoutResource == 0) {
            return null;
        }

        final LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(layoutResource, null);
    }

    /**
     * Shows the message in the layout's android.R.id.message view when the message is non-empty
     * and hides that view otherwise; a non-TextView with that id only has its visibility changed.
     */
    private void updateMessageView(View root) {
        final View messageView = root.findViewById(android.R.id.message);
        if (messageView != null) {
            final CharSequence message = this.message;
            int visibility = View.GONE;
            if (!TextUtils.isEmpty(message)) {
                if (messageView instanceof TextView) {
                    ((TextView) messageView).setText(message);
                }
                visibility = View.VISIBLE;
            }

            if (messageView.getVisibility() != visibility) {
                messageView.setVisibility(visibility);
            }
        }
    }

    /**
     * Returns the field already made accessible, or null when it is missing or access is refused.
     */
    private static Field findField(Class<?> clazz, String name) {
        try {
            final Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (SecurityException | NoSuchFieldException e) {
            return null;
        }
    }
    
    /**
     * Sets obj to null on the Message held in the given Dialog field, so the stored Message no
     * longer refers to its payload after dismissal; a null dialog or field means there is nothing
     * to do.
     */
    private static void clearPendingMessage(Dialog dialog, Field field) {
        if (dialog == null || field == null) {
            return;
        }

        try {
            final Object mess = field.get(dialog);
            if (mess != null && mess instanceof Message) {
                ((Message) mess).obj = null;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    static {
        // Looks up both hidden PreferenceManager methods by name; if either one is missing, both
        // end up null, so registering and unregistering are enabled together or not at all.
        Method registerL, unregisterL;

        try {
            registerL = PreferenceManager.class.getDeclaredMethod(
                    "registerOnActivityDestroyListener", PreferenceManager.OnActivityDestroyListener.class);
            unregisterL = PreferenceManager.class.getDeclaredMethod(
                    "unregisterOnActivityDestroyListener",
                    PreferenceManager.OnActivityDestroyListener.class);
            registerL.setAccessible(true);
            unregisterL.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            registerL = unregisterL = null;
        }

        registerListenerMethod = registerL;
        unregisterListenerMethod = unregisterL;
    }

    /**
     * Runs once for every dialog that showDialog builds; invocation failures are printed and
     * otherwise ignored.
     */
    private void registerActivityDestroyListener() {
        if (registerListenerMethod == null) {
            return;
        }

        try {
            registerListenerMethod.invoke(getPreferenceManager(), this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onSelection(MaterialDialog dialog, View itemView, int index, CharSequence text) {

    }

    /**
     * Marks the next dismissal as positive; it must run before dismiss(), because onDismiss reads
     * dismissResult.
     */
    protected final void resetResult() {
        dismissResult = -1;
    }

    /**
     * Lets subclasses adjust the dialog builder before the dialog is created.
     *
     * @param builder  The dialog builder
     */
    protected void prepareDialog(MaterialDialog.Builder builder) {
    }

    /**
     * Called from onDismiss after dialog is already null; positiveResult is true only when
     * dismissResult was -1.
     */
    protected void onDialogClosed(boolean positiveResult) {

    }

    @Override
    protected void onClick() {

        if (dialog != null && dialog.isShowing()) {
            return;
        }

        showDialog(null);
    }

    /**
     * savedInstanceState is non-null only when the dialog is reopened from restored state, and it
     * is applied after build and before show.
     */
    private void showDialog(Bundle savedInstanceState) {
        final Context context = this.context;
        final MaterialDialog.Builder builder;
        // -2 is the default negative outcome; any value other than -1 makes onDismiss report
        // false.
        dismissResult = -2;

        builder = this.builder =
                new MaterialDialog.Builder(context)
                        .icon(icon)
                        .title(title)
                        .callback(callback);

        final DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // This is the screen height in dp. Example: 1920 px at density 3.0 gives 640, which is
        // above 360, so a positive button is added; 800 px at density 2.5 gives 320, so no
        // positive button.
        final float dpi = dm.heightPixels / dm.density;
        if (dpi > 360) {
            builder.positiveText(extraMessage);
        }

        // A custom layout replaces the plain content, and the message is put into that layout's
        // message view instead.
        final View v = inflateLayout(context);
        if (v != null) {
            updateMessageView(v);
            builder.customView(v, false);
        }
        if (v == null) {
            builder.content(message);
        }

        // prepareDialog runs after the defaults are set, so a subclass can override the title,
        // content or buttons.
        prepareDialog(builder);
        registerActivityDestroyListener();

        dialog = builder.build();
        if (savedInstanceState != null) {
            dialog.onRestoreInstanceState(savedInstanceState);
        }

        dialog.setOnDismissListener(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        if (longClickListener != null) {
            // The dialog is copied to a local because this.dialog becomes null in onDismiss; a
            // handled long click on the title frame closes the dialog.
            final MaterialDialog dialog = this.dialog;
            this.dialog.findViewById(R.id.titleFrame).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final boolean result = longClickListener.onLongClick(v);
                    if (result) {
                        dialog.dismiss();
                    }
                    return result;
                }
            });
        }


    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        final MaterialDialog materialDialog = this.dialog;
        if (unregisterListenerMethod != null) {
            try {
                unregisterListenerMethod.invoke(getPreferenceManager(), this);
            } catch (IllegalAccessException e) {
                /* ignored */
            } catch (InvocationTargetException e) {
                /* ignored */
            }
        }
        clearPendingMessage(materialDialog, cancelMessageField);
        clearPendingMessage(materialDialog, dismissMessageField);
        clearPendingMessage(materialDialog, showMessageField);
        this.dialog = null;

        onDialogClosed(dismissResult == -1);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a state of exactly MaterialDialogSavedState is unwrapped; any other state,
        // including a subclass state, is passed to super as it is.
        if (state == null || !state.getClass().equals(MaterialDialogSavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        final MaterialDialogSavedState myState = (MaterialDialogSavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        if (myState.dialogShowing) {
            showDialog(myState.dialogState);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The state is wrapped only while a dialog is showing; otherwise the superclass state is
        // returned unchanged.
        final Parcelable superState = super.onSaveInstanceState();
        final MaterialDialog materialDialog = this.dialog;
        if (materialDialog != null && materialDialog.isShowing()) {
            final MaterialDialogSavedState myState = new MaterialDialogSavedState(superState);
            myState.dialogShowing = true;
            myState.dialogState = materialDialog.onSaveInstanceState();
            return myState;
        }
        return superState;
    }

    /**
     * This constructor leaves title, icon, message and layout unset, so the builder receives null
     * for them.
     */
    protected MaterialDialogPreference(Context context) {
        super(context);
        this.context = context;
    }

    public MaterialDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The dialog title falls back to the preference title when no dialogTitle attribute is
        // given.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialDialogPreference);
        title = a.getText(R.styleable.MaterialDialogPreference_android_dialogTitle);
        if (title == null) {
            title = getTitle();
        }
        icon = a.getDrawable(R.styleable.MaterialDialogPreference_android_dialogIcon);
        message = a.getText(R.styleable.MaterialDialogPreference_android_dialogMessage);
        extraMessage = a.getText(R.styleable.MaterialDialogPreference_extraMessage);
        layoutResource = a.getResourceId(R.styleable.MaterialDialogPreference_android_dialogLayout, 0);
        a.recycle();
    }

    /**
     * The parcel holds the showing flag as an int, 1 or 0, followed by the dialog bundle; reading
     * and writing must keep the same order.
     */
    private static class MaterialDialogSavedState extends BaseSavedState {
        boolean dialogShowing;
        Bundle dialogState;

        public MaterialDialogSavedState(Parcel source) {
            super(source);
            dialogShowing = source.readInt() == 1;
            dialogState = source.readBundle();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(dialogShowing ? 1 : 0);
            dest.writeBundle(dialogState);
        }

        public MaterialDialogSavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * The Parcelable creator that Android uses to rebuild this state from a parcel.
         */
        public static final Parcelable.Creator<MaterialDialogSavedState> CREATOR =
                new Parcelable.Creator<MaterialDialogSavedState>() {
                    public MaterialDialogSavedState createFromParcel(Parcel in) {
                        return new MaterialDialogSavedState(in);
                    }

                    public MaterialDialogSavedState[] newArray(int size) {
                        return new MaterialDialogSavedState[size];
                    }
                };
    }
}
