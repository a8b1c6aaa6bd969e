/*
 * Bitmap drawable whose color filter is fixed at construction from the shared filter cache; later
 * setColorFilter calls are ignored, so the tint cannot be replaced.
 */
package com.qualemex.shared.poisonlollipop;

import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;

public final class TintedBitmapDrawable extends BitmapDrawable {
    TintedBitmapDrawable(Resources res, int tint, PorterDuff.Mode tintMode) {
        super(res);
        // Calls the superclass directly because the override below discards every filter.
        super.setColorFilter(ColorFilterCache.getColorFilter(tint, tintMode));
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        // nop
    }
}
