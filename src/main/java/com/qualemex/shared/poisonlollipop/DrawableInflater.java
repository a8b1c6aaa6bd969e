/*
 * Parses drawable XML into drawables so that tint, tintMode, ripple, vector and animated-vector
 * tags also work on older platform versions. inflate skips to the first start tag and hands it to
 * inflateDrawable, which reads the tint attributes and picks a drawable by tag name. It either
 * builds that drawable itself or delegates to the layer-list, transition, ripple, inset and scale
 * helpers, which call parseItems or recurse into inflateDrawable for child elements. Tags it does
 * not know go to the platform inflater. setContext must run before any animated-vector tag is
 * parsed, because that branch needs the stored application context.
 */
package com.qualemex.shared.poisonlollipop;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.RotateDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;

import backport.graphics.drawable.inset.InsetDrawableCompat;

import com.qualemex.shared.poisonlollipop.ripple.PoisonRippleDrawable;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class DrawableInflater
{
    private static Method loadXmlResourceParserMethod;
    /**
     * The lookup runs once at class load; if the method is absent the exception is only printed
     * and the field stays null.
     */
    static
    {
        try {
            loadXmlResourceParserMethod = Resources.class.getDeclaredMethod("loadXmlResourceParser",
                    String.class, int.class, int.class, String.class);
            loadXmlResourceParserMethod.setAccessible(true);
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads a percentage string such as "25%" as 0.25, while a missing value or one without a
     * trailing percent sign gives -1; a non-numeric prefix such as "x%" makes parseFloat throw
     * NumberFormatException.
     */
    private static float getFraction(TypedArray a, int index)
    {
        final String s = a.getString(index);
        if (s != null && s.endsWith("%")) {
            return Float.parseFloat(s.substring(0, s.length()-1)) / 100;
        }
        return -1;
    }
    /**
     * With no theme, attributes are resolved against the resources alone; with a theme, no default
     * style attribute or style resource is applied.
     */
    public static TypedArray obtainStyledAttributes( Resources res, Resources.Theme t, AttributeSet set, int [] attrs)
    {
        return t == null ? res.obtainAttributes(set, attrs) : t.obtainStyledAttributes(set, attrs, 0, 0);
    }

    /**
     * Only the six values listed are recognized; any other value, including the -1 passed when the
     * attribute is absent, yields defaultMode.
     */
    private static PorterDuff.Mode toPorterDuffMode(int tintMode, PorterDuff.Mode defaultMode)
    {
        switch (tintMode) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return defaultMode;
        }
    }

    public static Drawable inflate(Resources r, XmlPullParser parser, Resources.Theme theme) throws IOException, XmlPullParserException
    {
        final AttributeSet attrs = Xml.asAttributeSet(parser);

        int type;
        // Skips every event before the first element; reaching the end of the document first means
        // there is no root element.
        while ((type=parser.next()) != XmlPullParser.START_TAG &&
                type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        final Drawable drawable = inflateDrawable(r, parser, attrs, theme);

        // Guards against a null result from inflateDrawable or from a factory it calls.
        if (drawable == null) {
            throw new RuntimeException("Unknown initial tag: " + parser.getName());
        }

        return drawable;
    }

    /**
     * Tint is read before the tag is examined because it decides both the concrete class for
     * bitmap and nine-patch and whether the result is wrapped in TintedStateDrawable at the end.
     */
    public static Drawable inflateDrawable(
            final Resources r, final XmlPullParser parser, final AttributeSet attrs, final Resources.Theme theme) throws IOException, XmlPullParserException
    {
        {
            final TypedArray a = obtainStyledAttributes(r, theme, attrs, tintAttrs);
            int tint = 0;
            if (a.hasValue(tintAttrIndex)) {
                tint = a.getColor(tintAttrIndex, 0);
                // A tint that resolves to 0 is logged and then treated as no tint, because
                // conditionallyTinted below is derived from tint != 0.
                if (tint == 0)
                {
                    Log.e("Xml", "error fetching tint " + theme);
                }
            }

            // Falls back to SRC_IN when the attribute is absent or not one of the mapped values.
            PorterDuff.Mode tintMode = toPorterDuffMode(a.getInt(tintModeAttrIndex, -1), PorterDuff.Mode.SRC_IN);
            a.recycle();

            // Starts true only for a nonzero tint; branches below force it on for selector and
            // layer-list, so those are wrapped even with tint 0, and off for ripple and both
            // vector tags, which are never wrapped.
            boolean conditionallyTinted = tint != 0;
            Drawable drawable = null;
            // Cleared by branches whose helper or factory builds the drawable from the parser
            // itself, so only the plainly constructed drawables go through the inflate step below.
            boolean shouldInflate = true;

            final String name = parser.getName();

            if (name.equals("selector")) {
                drawable = new SelectorDrawable();
                conditionallyTinted = true;
            } else if (name.equals("level-list")) {
                drawable = new LevelListDrawable();
            } else if (name.equals("layer-list")) {
                drawable = inflateLayerList(r, parser, attrs, theme);
                shouldInflate = false;
                conditionallyTinted = true;
            } else if (name.equals("transition")) {
                drawable = inflateTransition(r, parser, attrs, theme);
                shouldInflate = false;
            } else if (name.equals("ripple")) {
                drawable = inflateRipple(r, parser, attrs, theme);
                shouldInflate = false;
                conditionallyTinted = false;
            } else if (name.equals("color")) {
                drawable = new ColorDrawable();
            } else if (name.equals("shape")) {
                drawable = new GradientDrawable();
            } else if (name.equals("vector")) {
                drawable = VectorDrawableCompat.createFromXmlInner(r, parser, attrs, theme);
                conditionallyTinted = false;
                shouldInflate = false;
            } else if (name.equals("animated-vector")) {
                if (appContext == null) {
                    throw new IllegalStateException("Must call DrawableInflater.setContext before inflating an animated-vector");
                }
                drawable = AnimatedVectorDrawableCompat.createFromXmlInner(appContext, r, parser, attrs, theme);
                shouldInflate = false;
                conditionallyTinted = false;
            } else if (name.equals("scale")) {
                drawable = inflateScale(r, parser, attrs, theme);
                shouldInflate = false;
            } else if (name.equals("clip")) {
                // Constructed empty; its content comes from the inflate call below.
                drawable = new ClipDrawable(null, 0, 0);
            } else if (name.equals("rotate")) {
                drawable = new RotateDrawable();
            } else if (name.equals("inset")) {
                drawable = inflateInset(r, parser, attrs, theme);
                shouldInflate = false;
            } else if (name.equals("bitmap")) {
                BitmapDrawable bd;
                // A tinted bitmap bakes the tint into its own fixed color filter and clears
                // conditionallyTinted, so it is not wrapped a second time.
                if (conditionallyTinted) {
                    bd = new TintedBitmapDrawable(r, tint, tintMode);
                    conditionallyTinted = false;
                } else {
                    bd = new BitmapDrawable(r);
                }
                drawable = bd;
                if (r != null) {
                    bd.setTargetDensity(r.getDisplayMetrics());
                }
            } else if (name.equals("nine-patch")) {

                NinePatchDrawable np;
                // Handled like bitmap: the tint goes into a fixed-color nine-patch and no wrapper
                // is added.
                if (conditionallyTinted) {
                    np = new FixedColorNinePatchDrawable(tint, tintMode);
                    conditionallyTinted = false;
                } else {
                    np = new NinePatchDrawable(null);
                }

                drawable = np;
                if (r != null) {
                    np.setTargetDensity(r.getDisplayMetrics());
                }
            } else {
                // Unknown tags return straight from the platform inflater and skip both the
                // inflate and the tint steps; the overload with a theme is only called from
                // Lollipop on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return Drawable.createFromXmlInner(r, parser, attrs, theme);
                }
                return Drawable.createFromXmlInner(r, parser, attrs);
            }

            if (shouldInflate) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    drawable.inflate(r, parser, attrs, theme);
                } else {
                    // Before Lollipop the platform inflate takes no theme, so only
                    // SelectorDrawable, through its own inflate overload, receives the theme.
                    if (drawable instanceof SelectorDrawable) {
                        ((SelectorDrawable) drawable).inflate(r, parser, attrs, theme);
                    } else {
                        drawable.inflate(r, parser, attrs);
                    }
                }
            }

            if (conditionallyTinted)
            {
                // ColorStateList.valueOf makes a list with this one color for every state.
                drawable = new TintedStateDrawable(drawable, ColorStateList.valueOf(tint), tintMode);
            }
            return drawable;
        }
    }

    public static void setContext(final Context context) {
        // Stores the application context rather than the one passed in, so this static field does
        // not keep a shorter-lived context such as an activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Indices follow itemAttrs: 0 is the id, 1 the drawable, and 2 to 5 the left, top, right and
     * bottom offsets. Missing offsets default to 0 and a missing drawable to null, which
     * parseItems then fills from a child element.
     */
    private static void readLayerItem(LayerItem item, TypedArray a) {
        item.left = a.getDimensionPixelOffset(2, 0);
        item.top = a.getDimensionPixelOffset(3, 0);
        item.right = a.getDimensionPixelOffset(4, 0);
        item.bottom = a.getDimensionPixelOffset(5, 0);
        item.drawable = a.getDrawable(1);
        item.id = a.getResourceId(0, 0);
    }
    /**
     * Builds a TransitionDrawable whose layer i gets the drawable, insets and id of item i, in
     * document order. Visible, opacity and autoMirrored are applied only when they differ from the
     * defaults of true, 0 and false.
     */
    private static TransitionDrawable inflateTransition(Resources res, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws XmlPullParserException, IOException {
        boolean visible;
        int opacity;
        boolean autoMirror;

        // Read before parseItems, because the attribute set follows the parser and would describe
        // a child element once parsing moves on.
        TypedArray a = obtainStyledAttributes(res, theme, attrs, layerAttrs);
        visible = a.getBoolean(visibleAttrIndex, true);
        opacity = a.getInt(opacityAttrIndex, 0);
        autoMirror = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            autoMirror = a.getBoolean(autoMirroredAttrIndex, false);
        }
        a.recycle();
        final ArrayList<LayerItem> items = parseItems(res, parser, attrs, theme);
        final Drawable[] drawables = new Drawable[items.size()];
        for (int i=0; i<drawables.length; ++i) {
            drawables[i] = items.get(i).drawable;
        }
        // An element with no item children gives a drawable with no layers.
        final TransitionDrawable ret = new TransitionDrawable(drawables);

        for (int i=0; i<drawables.length; ++i) {
            final LayerItem item = items.get(i);
            ret.setLayerInset(i,  item.left, item.top, item.right, item.bottom);
            ret.setId(i, item.id);
        }

        if (!visible) {
            // Hidden without restarting any animation, since the second argument is false.
            ret.setVisible(visible, false);
        }
        if (opacity != 0) {
            ret.setOpacity(opacity);
        }
        if (autoMirror) {
            ret.setAutoMirrored(true);
        }

        return ret;
    }

    /**
     * Values read from one item element: its drawable, its id and its pixel insets from each edge.
     * The layer-list and transition builders pass these to setLayerInset and setId, and the ripple
     * builder passes the whole array to its factory.
     */
    public static final class LayerItem {
        public Drawable drawable;
        public int id;
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    /**
     * Reads attributes and items in the same way as inflateTransition, but hands the item array to
     * a ripple factory. The first argument is always a one-color list of 0x40000000, and no color
     * attribute is read from the XML.
     */
    private static PoisonRippleDrawable inflateRipple(Resources res,
            XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        boolean visible;
        int opacity;
        boolean autoMirror;

        TypedArray a = obtainStyledAttributes(res, theme, attrs, layerAttrs);
        visible = a.getBoolean(visibleAttrIndex, true);
        opacity = a.getInt(opacityAttrIndex, 0);
        autoMirror = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            autoMirror = a.getBoolean(autoMirroredAttrIndex, false);
        }
        a.recycle();
        final ArrayList<LayerItem> items = parseItems(res, parser, attrs, theme);
        final LayerItem[] layerItems = items.toArray(new LayerItem[items.size()]);

        final PoisonRippleDrawable ret;
        // PoisonResources supplies its own factory through tintConfig; any other Resources uses
        // the static create.
        if (res instanceof PoisonResources) {
            ret = ((PoisonResources)res).tintConfig.create(
                    ColorStateList.valueOf(0x40000000), layerItems,
                    res, theme);
        } else {
            ret = PoisonRippleDrawable.create(
                    ColorStateList.valueOf(0x40000000), layerItems,
                    res, theme);
        }

        if (!visible) {
            ret.setVisible(visible, false);
        }

        if (opacity != 0) {
            ret.setOpacity(opacity);
        }
        if (autoMirror) {
            ret.setAutoMirrored(true);
        }

        return ret;
    }
    /**
     * Uses InsetDrawableCompat whenever any inset is written as a fraction, because the
     * InsetDrawable constructor used below takes only pixel offsets.
     */
    private static Drawable inflateInset(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        TypedArray a = obtainStyledAttributes(r, theme, attrs, insetAttrs);

        boolean hasFraction = false;
        for (int insetTypeIndex : insetTypeIndices) {
            if (a.hasValue(insetTypeIndex)) {
                // peekValue exposes the raw value type, so an inset written as a fraction is found
                // before any pixel conversion is attempted.
                TypedValue tv = a.peekValue(insetTypeIndex);
                if (tv.type == TypedValue.TYPE_FRACTION) {
                    hasFraction = true;
                }
            }
        }
        if (hasFraction) {
            // Recycled here because this return bypasses the later recycle.
            a.recycle();
            return InsetDrawableCompat.inflate(r, parser, attrs, theme);
        }

        // Indices follow insetAttrs. The general inset at index 6 is the default for every side;
        // MIN_VALUE marks it absent, and then every side defaults to 0. For example, inset=4px
        // with insetTop=8px gives left 4, top 8, right 4, bottom 4.
        boolean visible = a.getBoolean(0, true);
        final int defaultValue = Integer.MIN_VALUE;
        int insetLeft = a.getDimensionPixelOffset(6, defaultValue);
        int insetTop;
        int insetRight;
        int insetBottom;
        if (insetLeft != defaultValue) {
            insetTop = insetLeft;
            insetRight = insetLeft;
            insetBottom = insetLeft;
        } else {

            insetTop = 0;
            insetRight = 0;
            insetBottom = 0;
            insetLeft = 0;
        }

        // Side-specific values override the general inset; the indices follow insetAttrs, where
        // insetRight at 3 comes before insetTop at 4.
        insetLeft = a.getDimensionPixelOffset(2, insetLeft);
        insetTop = a.getDimensionPixelOffset(4, insetTop);
        insetRight = a.getDimensionPixelOffset(3, insetRight);
        insetBottom = a.getDimensionPixelOffset(5, insetBottom);

        Drawable dr = a.getDrawable(1);
        a.recycle();

        if (dr == null) {
            // Loop until we find the start tag
            int type;
            // Only text is skipped, so an end tag reached here means the inset has no child
            // drawable, and it fails below.
            while ((type = parser.next()) == XmlPullParser.TEXT) {}

            // Make sure we have a valid element.
            if (type != XmlPullParser.START_TAG) {
                throw new XmlPullParserException(parser.getPositionDescription()
                        + ": <inset> tag requires a 'drawable' attribute or "
                        + "child tag defining a drawable");
            }

            // Inflate the child element
            dr = inflateDrawable(r, parser, attrs, theme);
        }

        // The drawable is created only after every attribute has been read and the array recycled.
        InsetDrawable insetDrawable = new InsetDrawable(dr,  insetLeft, insetTop, insetRight, insetBottom);

        if (!visible) {
            insetDrawable.setVisible(visible, false);
        }

        return insetDrawable;

    }
    /**
     * Fractions come from percent strings and default to -1, and gravity defaults to LEFT.
     * useIntrinsicSizeAsMinimum set to true is rejected, since the ScaleDrawable constructor used
     * here has no such option.
     */
    private static ScaleDrawable inflateScale(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {

        float sw = -1;
        float sh = -1;
        int sg = Gravity.LEFT;
        Drawable dr = null;

        TypedArray a = obtainStyledAttributes(r, theme, attrs, scaleAttrs);
        sw = getFraction(a, 2);
        sh = getFraction(a, 3);
        sg = a.getInt(4, Gravity.LEFT);
        dr = a.getDrawable(1);
        if (a.getBoolean(5, false)) {
            throw new IllegalArgumentException("PoisonedLollipop Cannot handle useIntrinsicSizeAsMin");
        }
        a.recycle();

        // The scan stops at this element's own end tag or at the end of the document. Each start
        // tag met on the way replaces dr, so a child element overrides the drawable attribute, and
        // a later child overrides an earlier one.
        int outerDepth = parser.getDepth();
        int type;
        while ((type=parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {

            if (type == XmlPullParser.START_TAG) {
                dr = inflateDrawable(r, parser, attrs, theme);
            }
        }

        if (dr == null) {
            throw new IllegalArgumentException("No drawable specified for <scale>");
        }

        // Example: scaleWidth="50%" gives sw 0.5, and a missing scaleHeight leaves sh at -1.
        return new ScaleDrawable(dr, sg, sw, sh);
    }

    /**
     * Same attribute handling and item layout as inflateTransition, but it produces a
     * LayerDrawable.
     */
    private static LayerDrawable inflateLayerList(Resources res,
            XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws XmlPullParserException, IOException {

        boolean visible;
        int opacity;
        boolean autoMirror;

        TypedArray a = obtainStyledAttributes(res, theme, attrs, layerAttrs);
        visible = a.getBoolean(visibleAttrIndex, true);
        opacity = a.getInt(opacityAttrIndex, 0);
        autoMirror = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            autoMirror = a.getBoolean(autoMirroredAttrIndex, false);
        }
        a.recycle();
        final ArrayList<LayerItem> items = parseItems(res, parser, attrs, theme);
        final Drawable[] drawables = new Drawable[items.size()];
        for (int i=0; i<drawables.length; ++i) {
            drawables[i] = items.get(i).drawable;
        }
        final LayerDrawable ret = new LayerDrawable(drawables);

        for (int i=0; i<drawables.length; ++i) {
            final LayerItem item = items.get(i);
            ret.setLayerInset(i,  item.left, item.top, item.right, item.bottom);
            ret.setId(i, item.id);
        }

        if (!visible) {
            ret.setVisible(visible, false);
        }
        if (opacity != 0) {
            ret.setOpacity(opacity);
        }
        if (autoMirror) {
            ret.setAutoMirrored(true);
        }

        return ret;
    }
    /**
     * Collects the direct item children of the current element in document order. Elements nested
     * deeper, or not named item, are skipped. An item without a drawable attribute takes its next
     * element as the drawable, once any text before it is skipped.
     */
    private static ArrayList<LayerItem> parseItems(Resources res, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        final ArrayList<LayerItem> ret = new ArrayList<LayerItem>();

        // Depth of direct children. Example: a parent at depth 1 gives innerDepth 2, so items at
        // depth 2 are read, tags at depth 3 are skipped, and the parent's end tag at depth 1 ends
        // the loop.
        final int innerDepth = parser.getDepth()+1;

        int type;
        while ((type=parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() >= innerDepth) ) {

            if (type == XmlPullParser.START_TAG) {

                final int depth = parser.getDepth();
                if (depth > innerDepth || !parser.getName().equals("item")) {
                    continue;
                }
                final LayerItem item = new LayerItem();
                ret.add(item);

                // The attribute set follows the parser, so at this point it describes this item
                // element.
                TypedArray a = obtainStyledAttributes(res, theme, attrs, itemAttrs);
                readLayerItem(item, a);
                a.recycle();
                if (item.drawable == null) {
                    int childType;
                    while ((childType = parser.next()) == XmlPullParser.TEXT) {
                    }
                    // Make sure we have a valid element.
                    if (childType != XmlPullParser.START_TAG) {
                        throw new XmlPullParserException(parser.getPositionDescription()
                                + ": <item> tag requires a 'drawable' attribute or "
                                + "child tag defining a drawable");
                    }
                    // Inflate the child element
                    item.drawable = DrawableInflater.inflateDrawable(res, parser, attrs, theme);
                }

            }
        }
        return ret;
    }


    /**
     * Set by setContext; only the animated-vector branch reads it.
     */
    private static Context appContext;
    /**
     * Readers pick values from these arrays by position, so reordering an array changes what every
     * literal index in its reader refers to.
     */
    private final static int[] scaleAttrs = new int[]{
            android.R.attr.visible,
            android.R.attr.drawable,
            android.R.attr.scaleWidth,
            android.R.attr.scaleHeight,
            android.R.attr.scaleGravity,
            android.R.attr.useIntrinsicSizeAsMinimum,
    };
    /**
     * tint is a platform attribute, while tintMode comes from this library's own attribute set.
     */
    private final static int[] tintAttrs = new int[]{
            android.R.attr.tint,
            R.attr.tintMode,
    } ;
    private final static int[] itemAttrs = new int[]{
            android.R.attr.id,
            android.R.attr.drawable,
            android.R.attr.left,
            android.R.attr.top,
            android.R.attr.right,
            android.R.attr.bottom,
    };
    private final static int[] layerAttrs = new int[]{
            android.R.attr.visible,
            android.R.attr.opacity,
            android.R.attr.autoMirrored,
    };
    private final static int []insetAttrs = new int[] {
            android.R.attr.visible,
            android.R.attr.drawable,
            android.R.attr.insetLeft,
            android.R.attr.insetRight,
            android.R.attr.insetTop,
            android.R.attr.insetBottom,
            android.R.attr.inset,
    };
    /**
     * Positions in insetAttrs of insetLeft, insetRight, insetTop, insetBottom and inset.
     */
    private static final int[] insetTypeIndices = new int[]{ 2, 3, 4, 5, 6 };
    /**
     * Positions in layerAttrs; visibleAttrIndex 0 also matches the visible slot of scaleAttrs and
     * insetAttrs.
     */
    private static int opacityAttrIndex = 1;
    private static int autoMirroredAttrIndex = 2;
    /**
     * Positions in tintAttrs.
     */
    private static int tintAttrIndex = 0;
    private static int tintModeAttrIndex = 1;
    private static int visibleAttrIndex = 0;
}
