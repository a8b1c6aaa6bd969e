/*
 * Inflates drawable XML resources through DrawableInflater under Robolectric and checks the
 * resulting drawable types, layer ids and insets, selector choices, tint filters and error cases.
 * inf reads a resource with the application theme or with a given theme. in unwraps the
 * TintedStateDrawable that the tests expect around layer, selector and tinted results, and pad
 * reads padding at fixed 100 by 100 bounds. vectors expects animated vectors to need
 * DrawableInflater.setContext before they inflate.
 */
package com.qualemex.shared.poisonlollipop;

import static org.junit.Assert.*;

import android.content.res.Resources;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.*;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.graphics.drawable.VectorDrawableCompat;
import com.qualemex.shared.poisonlollipop.ripple.PoisonRippleDrawable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class DrawableInflaterTest {
    static Drawable inf(int id) throws Exception {
        return inf(id, RuntimeEnvironment.getApplication().getTheme());
    }

    static Drawable inf(int id, Resources.Theme theme) throws Exception {
        Resources r = RuntimeEnvironment.getApplication().getResources();
        return DrawableInflater.inflate(r, r.getXml(id), theme);
    }

    /**
     * The cast fails if the drawable is not a TintedStateDrawable.
     */
    static Drawable in(Drawable d) {
        return ((TintedStateDrawable) d).wrappedDrawable;
    }

    static Rect pad(Drawable d) {
        Rect p = new Rect();
        d.setBounds(0, 0, 100, 100);
        d.getPadding(p);
        return p;
    }

    @Test
    @Config(qualifiers = "xhdpi") // off mdpi a second inflate would rescale insets
    public void layersKeepIdsAndPixelInsets() throws Exception {
        // Layer 0 keeps its XML id and its four insets in pixels, in the order left, top, right,
        // bottom.
        LayerDrawable l = (LayerDrawable) in(inf(R.drawable.d_layers));
        assertEquals(R.id.d_a, l.getId(0));
        assertArrayEquals(new int[]{1, 2, 3, 4}, new int[]{l.getLayerInsetLeft(0),
                l.getLayerInsetTop(0), l.getLayerInsetRight(0), l.getLayerInsetBottom(0)});
        // A nested transition and a nested ripple keep their own layer ids and insets, so the
        // LayerItem data survives nesting.
        TransitionDrawable t = (TransitionDrawable) l.getDrawable(1);
        assertEquals(2, t.getNumberOfLayers());
        assertEquals(R.id.d_b, t.getId(1));
        assertEquals(2, t.getLayerInsetLeft(1));
        PoisonRippleDrawable p = (PoisonRippleDrawable) l.getDrawable(2);
        assertEquals(R.id.d_c, p.getId(0));
        assertEquals(2, p.getLayerInsetTop(0));
    }

    @Test
    public void tagsWithAndWithoutATheme() throws Exception {
        tags(RuntimeEnvironment.getApplication().getTheme());
        tags(null); // attributes are then read in id order only
    }

    private static void tags(Resources.Theme theme) throws Exception {
        LayerDrawable l = (LayerDrawable) in(inf(R.drawable.d_tags, theme));
        Class<?>[] c = {LevelListDrawable.class, ColorDrawable.class, GradientDrawable.class,
                ClipDrawable.class, RotateDrawable.class, AnimationDrawable.class,
                BitmapDrawable.class, NinePatchDrawable.class};
        // The classes must match exactly, so a subclass or wrapper at any of these indices fails.
        for (int i = 0; i < c.length; i++) assertSame(c[i], l.getDrawable(i).getClass());
        assertEquals(0xffff0000, ((ColorDrawable) l.getDrawable(1)).getColor());
        assertEquals(2, l.getDrawable(6).getIntrinsicWidth());
        assertEquals(3, l.getDrawable(7).getIntrinsicWidth());
        ScaleDrawable s = (ScaleDrawable) l.getDrawable(8);
        s.setBounds(0, 0, 100, 100);
        // At 100 by 100 bounds the scale layer gives its child half the width, 50, and the full
        // height.
        assertEquals(new Rect(0, 0, 50, 100), s.getDrawable().getBounds());
        // The padding of layers 9 and 10 is compared as left, top, right, bottom.
        assertEquals(new Rect(4, 8, 6, 4), pad(l.getDrawable(9)));
        assertEquals(new Rect(10, 0, 0, 0), pad(l.getDrawable(10)));
    }

    @Test
    public void vectors() throws Exception {
        assertEquals(4, ((VectorDrawableCompat) inf(R.drawable.d_vec)).getIntrinsicWidth());
        // Without a context an animated vector throws IllegalStateException. After setContext the
        // same resource inflates with width 4.
        assertThrows(IllegalStateException.class, () -> inf(R.drawable.d_avd));
        DrawableInflater.setContext(RuntimeEnvironment.getApplication());
        assertEquals(4, ((AnimatedVectorDrawableCompat) inf(R.drawable.d_avd)).getIntrinsicWidth());
    }

    @Test
    public void selectorPicksItemForState() throws Exception {
        Drawable d = inf(R.drawable.d_sel);
        Drawable s = in(d);
        // An empty state set, enabled alone, and pressed with enabled each select a different
        // item, and the colour tells which one was chosen.
        assertEquals(0xffff0000, ((ColorDrawable) s.getCurrent()).getColor());
        // setState goes to the wrapper, which must pass the state on to the selector inside.
        d.setState(new int[]{android.R.attr.state_enabled});
        assertEquals(0xff0000ff, ((ColorDrawable) s.getCurrent()).getColor());
        d.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});
        assertEquals(0xff000000, ((ColorDrawable) s.getCurrent()).getColor());
    }

    @Test
    public void tintAndTintModes() throws Exception {
        LayerDrawable l = (LayerDrawable) in(inf(R.drawable.d_tint));
        // Layer 0 stays a plain ColorDrawable. Layers 1 to 7 are wrappers whose inner drawable
        // carries a PorterDuff filter with the mode listed at the same position.
        assertSame(ColorDrawable.class, l.getDrawable(0).getClass());
        Mode[] m = {Mode.SRC_IN, Mode.SRC_OVER, Mode.SRC_IN, Mode.SRC_ATOP, Mode.MULTIPLY,
                Mode.SCREEN, Mode.ADD};
        for (int i = 0; i < m.length; i++) {
            // The index is i + 1 because layer 0 is the untinted one.
            PorterDuffColorFilter f = (PorterDuffColorFilter) in(l.getDrawable(i + 1)).getColorFilter();
            assertEquals(m[i], f.getMode());
            assertEquals(0xff00ff00, f.getColor());
        }
        Drawable b = l.getDrawable(8), n = l.getDrawable(9);
        assertTrue(b instanceof TintedBitmapDrawable && n instanceof FixedColorNinePatchDrawable);
        // The bitmap and nine-patch layers are tinted directly and share the one cached MULTIPLY
        // filter for this colour instead of each getting a new one.
        assertSame(ColorFilterCache.getColorFilter(0xff00ff00, Mode.MULTIPLY), b.getColorFilter());
        assertSame(b.getColorFilter(), ((NinePatchDrawable) n).getPaint().getColorFilter());
    }

    @Test
    public void missingDrawablesThrow() {
        // Items and layers without a drawable raise XmlPullParserException, while the scale case
        // raises IllegalArgumentException.
        assertThrows(XmlPullParserException.class, () -> inf(R.drawable.d_noitem));
        assertThrows(XmlPullParserException.class, () -> inf(R.drawable.d_nolayer));
        assertThrows(IllegalArgumentException.class, () -> inf(R.drawable.d_noscale));
    }
}
