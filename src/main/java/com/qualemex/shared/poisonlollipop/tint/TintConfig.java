package com.qualemex.shared.poisonlollipop.tint;

import android.content.res.ColorStateList;
import android.content.res.Resources;

import com.qualemex.shared.poisonlollipop.DrawableInflater;
import com.qualemex.shared.poisonlollipop.ripple.PoisonRippleDrawable;

/**
 * Makes the ripples that PoisonResources inflates. An app overrides create to make its own.
 */
public class TintConfig {
    public PoisonRippleDrawable create(ColorStateList rippleColor, DrawableInflater.LayerItem[] items,
            Resources res, Resources.Theme theme) {
        return PoisonRippleDrawable.create(rippleColor, items, res, theme);
    }
}
