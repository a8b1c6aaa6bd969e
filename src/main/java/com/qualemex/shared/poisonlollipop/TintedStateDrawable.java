/*
 * Wraps a drawable and tints it from a ColorStateList: on each state change it looks up the colour
 * for the new state and applies it as a colour filter with the given mode. A colour of 0 removes
 * the filter. getConstantState captures the child's constant state together with the tint list and
 * mode, so that copies are wrapped and tinted the same way.
 */
package com.qualemex.shared.poisonlollipop;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class TintedStateDrawable extends WrapperDrawable {
    private static final PorterDuff.Mode tintFilterMode = PorterDuff.Mode.SRC_IN;

    private ColorStateList tintList;
    private PorterDuff.Mode tintMode;
    /**
     * Last applied colour. It starts at 0, so a first state that maps to 0 changes nothing.
     */
    private int currentColor;

    public TintedStateDrawable(final Drawable child, final ColorStateList tint, final PorterDuff.Mode tintMode) {
        super(child);

        this.setTint(tint, tintMode);
    }

    /**
     * Returns true only when the colour differs from currentColor. Example: with pressed mapped to
     * red and the default to 0, pressing sets a red filter and releasing clears it; both calls
     * return true.
     */
    private boolean applyStateTint(final int[] stateSet) {
        if (tintList != null) {
            final int newColor = tintList.getColorForState(stateSet, currentColor);
            if (newColor != currentColor) {
                if (newColor != 0) {
                    setColorFilter(ColorFilterCache.getColorFilter(newColor, tintMode));
                } else {
                    clearColorFilter();
                }
                currentColor = newColor;
                return true;
            }
        }
        return false;
    }

    public final void setTint(final ColorStateList tintList, final PorterDuff.Mode tintMode) {
        this.tintList = tintList;
        this.tintMode = tintMode;
        // Applies the tint at once for the drawable's current state.
        this.applyStateTint(this.getState());
    }

    @Override
    public final ConstantState getConstantState() {
        // A new constant state is created on each call.
        return new TintConstantState(wrappedDrawable, tintList, tintMode);
    }

    @Override
    public final boolean isStateful() {
        // Reports stateful when the tint list alone is stateful, so that state changes still
        // arrive even if the child ignores them.
        return tintList != null && tintList.isStateful() || super.isStateful();
    }

    @Override
    public final boolean setState(final int[] stateSet) {
        final boolean changed = super.setState(stateSet);
        // applyStateTint is evaluated first, so it runs even when the child's state changed.
        // Putting changed first would skip it through short-circuiting.
        return applyStateTint(stateSet) || changed;
    }

    public final static class TintConstantState extends ConstantState {
        public ConstantState drawableState;
        public ColorStateList tintList;
        public PorterDuff.Mode tintMode;

        TintConstantState(final Drawable child, final ColorStateList tintList, final PorterDuff.Mode tintMode) {
            this.drawableState = child.getConstantState();
            this.tintList = tintList;
            this.tintMode = tintMode;
        }

        @Override
        public final int getChangingConfigurations() {
            return 0;
        }

        @Override
        public final Drawable newDrawable() {
            // Each new copy wraps a new child drawable and gets the same tint list and mode.
            return new TintedStateDrawable(this.drawableState.newDrawable(), tintList, tintMode);
        }

        @Override
        public final Drawable newDrawable(Resources res) {
            return new TintedStateDrawable(this.drawableState.newDrawable(res), tintList, tintMode);
        }
    }
}
