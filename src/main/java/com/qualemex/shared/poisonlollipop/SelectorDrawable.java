/*
 * A StateListDrawable inflated from selector XML. It first reads the container attributes:
 * visibility, padding, constant size, fade durations, dither and auto-mirroring. It then walks the
 * direct child elements and turns each item into a state set plus a drawable. The drawable comes
 * from the item's drawable attribute or, failing that, from its first child element inflated by
 * DrawableInflater. Each pair is added through addState with state-change handling suppressed. The
 * current state is applied once after the last item, so selection is computed a single time.
 */
package com.qualemex.shared.poisonlollipop;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SelectorDrawable extends StateListDrawable {
    /**
     * Order matters, because the index fields below are positions in this array, and the ids
     * must ascend for obtainAttributes.
     */
    private static int[] stateAttrs = new int[] {
            android.R.attr.dither,
            android.R.attr.visible,
            android.R.attr.variablePadding,
            android.R.attr.constantSize,
            android.R.attr.enterFadeDuration,
            android.R.attr.exitFadeDuration,
            android.R.attr.autoMirrored
    };

    /**
     * Positions within stateAttrs; each must match that array's order.
     */
    private static int ditherIndex = 0;
    private static int visibleIndex = 1;
    private static int variablePaddingIndex = 2;
    private static int constantSizeIndex = 3;
    private static int enterFadeIndex = 4;
    private static int exitFadeIndex = 5;
    private static int autoMirroredIndex = 6;

    /**
     * Every non-null drawable passed to addState, in insertion order.
     */
    private List<Drawable> drawables = new ArrayList<Drawable>();

    private boolean alphaSet = false;
    private boolean colorFilterSet = false;
    /**
     * True only while inflate is adding an item, so that onStateChange does nothing during that
     * time.
     */
    private boolean addingState = false;

    @Override
    public void addState(int[] stateSet, Drawable drawable) {
        if (drawable != null) drawables.add(drawable);
        super.addState(stateSet, drawable);
    }

    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        final TypedArray typedArray = DrawableInflater.obtainStyledAttributes(r, theme, attrs,
                stateAttrs);

        // If the attribute is absent, the current visibility is the default, so only an explicit
        // false hides the drawable.
        if (!typedArray.getBoolean(visibleIndex, isVisible())) {
            setVisible(false, false);
        }

        final DrawableContainerState state = (DrawableContainerState) getConstantState();
        state.setVariablePadding(typedArray.getBoolean(variablePaddingIndex, false));
        state.setConstantSize(typedArray.getBoolean(constantSizeIndex, false));
        state.setEnterFadeDuration(typedArray.getInt(enterFadeIndex, 0));
        state.setExitFadeDuration(typedArray.getInt(exitFadeIndex, 0));
        setDither(typedArray.getBoolean(ditherIndex, true));
        // setAutoMirrored only exists from KitKat on, so the attribute is skipped on older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            setAutoMirrored(typedArray.getBoolean(autoMirroredIndex, false));
        typedArray.recycle();

        // Children sit one level below the selector. The loop ends at the end tag that brings the
        // depth back below that level, or at the end of the document. Start tags nested deeper are
        // skipped.
        final int innerDepth = parser.getDepth() + 1;
        int type;
        int depth;
        while ((type=parser.next()) != XmlPullParser.END_DOCUMENT
                && ((depth=parser.getDepth()) >= innerDepth || type != XmlPullParser.END_TAG)) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            if (depth > innerDepth) {
                continue;
            }

            if (parser.getName().equals("item")) {
                int drawableRes = 0;

                int i;
                int j;
                // At an item start tag, attrs reports that item's attributes. True states are
                // stored as positive attribute ids and false ones as negatives. Example:
                // state_pressed true and state_enabled false give {pressed, -enabled}.
                final int numAttrs = attrs.getAttributeCount();
                int[] states = new int[numAttrs];
                for (i = 0, j = 0; i < numAttrs; i++) {
                    final int stateResId = attrs.getAttributeNameResource(i);
                    // Scanning stops at the first attribute without a resource id, so attributes
                    // after it are ignored.
                    if (stateResId == 0) break;
                    if (stateResId == android.R.attr.drawable) {
                        drawableRes = attrs.getAttributeResourceValue(i, 0);
                    } else {
                        states[j++] = attrs.getAttributeBooleanValue(i, false)
                                ? stateResId : -stateResId;
                    }
                }
                // Shrinks the array to the j state entries actually filled; the drawable attribute
                // is not counted.
                states = StateSet.trimStateSet(states, j);

                final Drawable dr;
                if (drawableRes != 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        dr = r.getDrawable(drawableRes, theme);
                    else
                        dr = r.getDrawable(drawableRes);
                } else {
                    // Skips text until the first child element. A missing child, or any other
                    // event, is an error.
                    while ((type=parser.next()) == XmlPullParser.TEXT) {
                    }
                    if (type != XmlPullParser.START_TAG) {
                        throw new XmlPullParserException(parser.getPositionDescription()
                                + ": <item> tag requires a 'drawable' attribute or "
                                + "child tag defining a drawable");
                    }
                    dr = DrawableInflater.inflateDrawable(r, parser, attrs, theme);
                }

                addingState = true;
                addState(states, dr);
                addingState = false;
            }
        }
        // Selects the drawable for the current state now that all items are present.
        onStateChange(getState());
    }

    @Override
    public void jumpToCurrentState() {
        super.jumpToCurrentState();
    }

    @Override
    public boolean onStateChange(int[] stateSet) {
        if (addingState) return false;

        return super.onStateChange(stateSet);
    }

    @Override
    public boolean selectDrawable(int index) {
        return super.selectDrawable(index);
    }

    @Override
    public void setAlpha(int alpha) {
        alphaSet = true;
        super.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        colorFilterSet = true;
        super.setColorFilter(cf);
    }

}
