/*
 * Stands in for a ripple, on top of a LayerDrawable. create copies the drawables out of the
 * LayerItems, builds the layer drawable, and then sets each layer's insets and id by index.
 * onStateChange records whether the state set holds pressed or focused. draw paints every layer
 * except the mask and then, while that flag is set, fills the whole bounds with the colour
 * rippleColor gives for the current state.
 */
package com.qualemex.shared.poisonlollipop.ripple;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.qualemex.shared.poisonlollipop.DrawableInflater;

/**
 * Ripple for Android before 5.0: draws its layers but the mask, which only bounds the ripple,
 * and, while pressed or focused, the ripple colour for that state over its bounds.
 */
public class PoisonRippleDrawable extends LayerDrawable {
    private final ColorStateList rippleColor;
    private final Paint paint = new Paint();
    /**
     * True while the last state set held pressed or focused. It starts false.
     */
    private boolean active;

    protected PoisonRippleDrawable(ColorStateList rippleColor, Drawable[] layers) {
        super(layers);
        this.rippleColor = rippleColor;
    }

    /**
     * One layer per item, with the item's insets and id.
     */
    public static PoisonRippleDrawable create(ColorStateList rippleColor, DrawableInflater.LayerItem[] items,
            Resources res, Resources.Theme theme) {
        // The layers must exist before construction, so the drawables are copied first and their
        // insets and ids are set afterwards by the same index.
        final Drawable[] layers = new Drawable[items.length];
        for (int i = 0; i < items.length; i++) {
            layers[i] = items[i].drawable;
        }
        final PoisonRippleDrawable ret = new PoisonRippleDrawable(rippleColor, layers);
        for (int i = 0; i < items.length; i++) {
            final DrawableInflater.LayerItem item = items[i];
            ret.setLayerInset(i, item.left, item.top, item.right, item.bottom);
            ret.setId(i, item.id);
        }
        return ret;
    }

    @Override
    public boolean isStateful() {
        // Always true, so that setState reaches onStateChange even when no layer is stateful and
        // the highlight can switch on.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // The layers get the new state first. Their change result is returned when the highlight
        // does not flip.
        final boolean changed = super.onStateChange(state);
        boolean active = false;
        for (int s : state) {
            if (s == android.R.attr.state_pressed || s == android.R.attr.state_focused) {
                active = true;
            }
        }
        // Example: going from pressed to pressed plus enabled leaves active true, so only the
        // layers' result is returned. Dropping pressed flips the flag and forces a redraw.
        if (active == this.active) {
            return changed;
        }
        this.active = active;
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        for (int i = 0; i < getNumberOfLayers(); i++) {
            if (getId(i) != android.R.id.mask) {
                getDrawable(i).draw(canvas);
            }
        }
        if (active) {
            // Falls back to the default colour when no entry of the list matches the current
            // state.
            paint.setColor(rippleColor.getColorForState(getState(), rippleColor.getDefaultColor()));
            canvas.drawRect(getBounds(), paint);
        }
    }
}
