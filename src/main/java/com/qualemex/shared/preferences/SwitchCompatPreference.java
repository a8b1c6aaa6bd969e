/*
 * A two-state preference whose widget is a TintableSwitchCompat. On bind, the preference's checked
 * state is pushed into the switch; changes made on the switch flow back through setChecked.
 * Depending on the API level, private recycling settings of Preference are adjusted by reflection
 * in the constructor.
 */
package com.qualemex.shared.preferences;

import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.qualemex.matcompat.TintableSwitchCompat;
import com.qualemex.shared.util.ReflectionUtils;
import com.qualemex.shared.util.SdkVersions;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SwitchCompatPreference extends TwoStatePreference {
    /**
     * Looked up only when SdkVersions.KITKAT is true and SdkVersions.MARSHMALLOW is false;
     * otherwise it is null and the constructor skips it.
     */
    private static final Field canRecycleLayoutField =
            SdkVersions.KITKAT && !SdkVersions.MARSHMALLOW
                    ? ReflectionUtils.findDeclaredField(Preference.class, "mCanRecycleLayout")
                    : null;

    /**
     * Looked up above API N_MR1, or on N_MR1 with a preview level of at least 2; otherwise it is
     * null and the constructor skips it.
     */
    private static final Method setRecycleEnabledMethod =
            Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 ||
                    Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 && Build.VERSION.PREVIEW_SDK_INT >= 2
                    ? ReflectionUtils.findDeclaredMethod(Preference.class, "setRecycleEnabled", boolean.class)
                    : null;

    private StateListener stateListener;

    public SwitchCompatPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkBoxPreferenceStyle);
    }

    public SwitchCompatPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWidgetLayoutResource(R.layout.preference_widget_switch);
        /*
         * Allow the layout to be recycled.
         */
        if (canRecycleLayoutField != null) {
            try {
                canRecycleLayoutField.set(this, true);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        /*
         * Turn recycling off through setRecycleEnabled where that method exists.
         */
        if (setRecycleEnabledMethod != null) {
            try {
                setRecycleEnabledMethod.invoke(this, false);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The switch from the most recent bind; onClick toggles this view.
     */
    private TintableSwitchCompat switchView = null;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public final void onCheckedChanged(CompoundButton cb, boolean is) {
            SwitchCompatPreference.this.setChecked(is);
        }
    };

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        switchView = view.findViewById(android.R.id.checkbox);
        // The listener is removed while the bound state is applied, so applying it does not call
        // back into setChecked, and it is attached again afterwards.
        switchView.setFinalOnCheckedChangeListener(null);
        switchView.setChecked(isChecked(), false);
        switchView.setFinalOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    protected void onClick() {
        final boolean newValue = !isChecked();

        if (callChangeListener(newValue)) {
            switchView.setChecked(newValue);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (stateListener != null) {
            Boolean.valueOf(checked);
        }
    }

    public interface StateListener {
    }
}
