package com.qualemex.shared.poisonlollipop;

import static org.junit.Assert.*;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.ColorDrawable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TintTest {
    @Test
    public void stateColourTintsWrappedDrawable() {
        int[] pressed = {android.R.attr.state_pressed};
        ColorStateList csl = new ColorStateList(new int[][]{pressed, {}}, new int[]{0xffff0000, 0});
        ColorDrawable c = new ColorDrawable(0xff0000ff);
        TintedStateDrawable t = new TintedStateDrawable(c, csl, Mode.MULTIPLY);
        assertNull(c.getColorFilter());
        assertTrue(t.setState(pressed));
        assertSame(ColorFilterCache.getColorFilter(0xffff0000, Mode.MULTIPLY), c.getColorFilter());
        assertNotSame(c.getColorFilter(), ColorFilterCache.getColorFilter(0xffff0000, Mode.SRC_IN));
        t.setState(new int[0]);
        assertNull(c.getColorFilter());

        TintedStateDrawable copy = (TintedStateDrawable) t.getConstantState().newDrawable();
        assertEquals(0xff0000ff, ((ColorDrawable) copy.wrappedDrawable).getColor());
        copy.setState(pressed);
        assertSame(ColorFilterCache.getColorFilter(0xffff0000, Mode.MULTIPLY),
                copy.wrappedDrawable.getColorFilter());
    }
}
