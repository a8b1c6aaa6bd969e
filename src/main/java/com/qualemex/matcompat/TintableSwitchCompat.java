package com.qualemex.matcompat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The switch that SwitchCompatPreference binds: a framework Switch whose state can be set without
 * the thumb animation.
 */
public class TintableSwitchCompat extends Switch {
    public TintableSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFinalOnCheckedChangeListener(OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Without animate the thumb jumps straight to its new place.
     */
    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
        if (!animate) {
            jumpDrawablesToCurrentState();
        }
    }
}
