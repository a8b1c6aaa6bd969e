/*
 * Exercises the tinting wrapper and the ripple drawable under Robolectric. The first test drives
 * TintedStateDrawable through state changes. It checks that the wrapped drawable's colour filter
 * comes from ColorFilterCache and is removed again for a state whose colour is zero. It also
 * checks that a copy made through the constant state tints the same way. The second test checks
 * that level changes and callbacks pass through the wrapper, and the third paints a ripple into a
 * small bitmap and reads its pixels back.
 */
package com.qualemex.shared.poisonlollipop;

import static org.junit.Assert.*;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import com.qualemex.shared.poisonlollipop.ripple.PoisonRippleDrawable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TintTest {
    @Test
    public void stateColourTintsWrappedDrawable() {
        int[] pressed = {android.R.attr.state_pressed};
        // Pressed maps to opaque red, while the empty state set matches every other state and maps
        // to 0, so an unpressed state should leave the drawable unfiltered.
        ColorStateList csl = new ColorStateList(new int[][]{pressed, {}}, new int[]{0xffff0000, 0});
        ColorDrawable c = new ColorDrawable(0xff0000ff);
        TintedStateDrawable t = new TintedStateDrawable(c, csl, Mode.MULTIPLY);
        assertNull(c.getColorFilter());
        assertTrue(t.setState(pressed));
        // assertSame shows that the filter is the instance the cache returns for this colour and
        // mode, not one built per state change.
        assertSame(ColorFilterCache.getColorFilter(0xffff0000, Mode.MULTIPLY), c.getColorFilter());
        // The mode is part of the cache key, so the same colour with SRC_IN gives a different
        // filter.
        assertNotSame(c.getColorFilter(), ColorFilterCache.getColorFilter(0xffff0000, Mode.SRC_IN));
        t.setState(new int[0]);
        assertNull(c.getColorFilter());

        // The copy must wrap its own drawable with the original colour and still apply the same
        // tint list and mode.
        TintedStateDrawable copy = (TintedStateDrawable) t.getConstantState().newDrawable();
        assertEquals(0xff0000ff, ((ColorDrawable) copy.wrappedDrawable).getColor());
        copy.setState(pressed);
        assertSame(ColorFilterCache.getColorFilter(0xffff0000, Mode.MULTIPLY),
                copy.wrappedDrawable.getColorFilter());
    }

    @Test
    public void wrapperHandsOnTheLevelAndTheChildsRedrawsAndSchedules() {
        LevelListDrawable levels = new LevelListDrawable();
        ColorDrawable low = new ColorDrawable(0xff0000ff), high = new ColorDrawable(0xff00ff00);
        levels.addLevel(0, 0, low);
        levels.addLevel(1, 5, high);
        // A single-colour tint list keeps state out of the picture, so only level forwarding and
        // callbacks are under test.
        TintedStateDrawable t = new TintedStateDrawable(levels, ColorStateList.valueOf(0xffff0000), Mode.SRC_IN);
        // calls[0] counts invalidations; calls[1] is schedules minus unschedules.
        final int[] calls = new int[2];
        t.setCallback(new Drawable.Callback() {
            public void invalidateDrawable(Drawable who) {
                calls[0]++;
            }

            public void scheduleDrawable(Drawable who, Runnable what, long when) {
                calls[1]++;
            }

            public void unscheduleDrawable(Drawable who, Runnable what) {
                calls[1]--;
            }
        });
        // Level 3 falls in the 1..5 range, so the level list switches to high, setLevel reports a
        // change, and the invalidation must reach the callback set on the wrapper.
        assertTrue(t.setLevel(3));
        assertSame(high, levels.getCurrent());
        assertTrue(calls[0] > 0);
        // Scheduling on the child must reach the outer callback, which only happens if the wrapper
        // passes the child's schedule requests on.
        levels.scheduleSelf(() -> { }, 1);
        assertEquals(1, calls[1]);
    }

    @Test
    public void rippleDrawsItsLayersButNotItsMaskAndItsColourOnlyWhilePressed() {
        DrawableInflater.LayerItem content = new DrawableInflater.LayerItem();
        DrawableInflater.LayerItem mask = new DrawableInflater.LayerItem();
        content.drawable = new ColorDrawable(0xff0000ff);
        // The content layer is inset one pixel on the left, so column 0 stays transparent while
        // column 1 shows the blue content.
        content.left = 1;
        mask.drawable = new ColorDrawable(0xffffffff);
        // The layer with android.R.id.mask is the ripple's mask and is not drawn; if it were, its
        // white would fill column 0.
        mask.id = android.R.id.mask;
        PoisonRippleDrawable r = PoisonRippleDrawable.create(ColorStateList.valueOf(0xff00ff00),
                new DrawableInflater.LayerItem[]{content, mask}, null, null);
        Bitmap b = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        r.setBounds(0, 0, 2, 2);
        r.draw(new Canvas(b));
        assertEquals(0, b.getPixel(0, 1));
        assertEquals(0xff0000ff, b.getPixel(1, 1));
        // Pressing changes the ripple's state, and its green colour then paints over the content.
        assertTrue(r.setState(new int[]{android.R.attr.state_pressed}));
        r.draw(new Canvas(b));
        assertEquals(0xff00ff00, b.getPixel(1, 1));
    }
}
