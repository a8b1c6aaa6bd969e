/*
 * A nine-patch drawable with no patch data whose colour filter is built once from a tint colour
 * and mode, taken from ColorFilterCache, and then cannot be changed.
 */
package com.qualemex.shared.poisonlollipop;

import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.PorterDuff;
import android.graphics.drawable.NinePatchDrawable;

public final class FixedColorNinePatchDrawable extends NinePatchDrawable {
    FixedColorNinePatchDrawable(final int tint, final PorterDuff.Mode tintMode) {
        super((NinePatch)null);

        // Calls the superclass directly, because this class's own setColorFilter ignores every
        // call.
        super.setColorFilter(ColorFilterCache.getColorFilter(tint, tintMode));
    }

    // The colour filter is fixed at construction; later changes are ignored.
    @Override
    public final void setColorFilter(ColorFilter cf) { }
}
