/*
 * Wraps an existing Resources so that drawables registered here under a resource id are returned
 * instead of the framework's. The constructor replaces the framework's private drawable caches
 * with WeakReferenceCache instances. It then works out the platform's cache key layout by loading
 * a known drawable through the wrapped resources and searching that cache for it. putState and put
 * store each state in three maps under one lock. WeakReferenceCache reads those maps when the
 * framework looks up a key it has no entry for, and getDrawable reads stateCache directly.
 * Constructing an instance on Android 5.0 or later throws.
 */
package com.qualemex.shared.poisonlollipop;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.SimpleArrayMap;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.TypedValue;

import com.qualemex.shared.poisonlollipop.tint.TintConfig;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;

public class PoisonResources extends Resources {
    /**
     * The wrapped Resources; used to resolve resource values and as the reference cache when the
     * key layout is detected.
     */
    public final Resources original;
    /**
     * Guards the three state maps and tmpValue in put and putState.
     */
    private Object lock = new Object();

    private static final Field drawableCacheField;
    private static final Field drawableCachePadField;
    private static final Field skinChangeField;
    private static final Method allowSkinChangeMethod;

    /**
     * Set by the static block when the framework cache holds SoftReference values. It decides
     * which reference type put creates and how initCaches reads the wrapped cache.
     */
    private static boolean useSoftReferences = false;
    /**
     * Key layout used by putState: 1 or 2 when detected in initCaches, otherwise left at its
     * current value, which packKey handles through its default branch. It is static, so one
     * instance's detection affects all instances.
     */
    public static int keyMode;

    /**
     * Keyed by registered resource id and read by getDrawable; longStateCache holds the same
     * states keyed by packed cache key and is read by WeakReferenceCache.
     */
    private SparseArray<Drawable.ConstantState> stateCache = new SparseArray<Drawable.ConstantState>();
    private LongSparseArray<Drawable.ConstantState> longStateCache = new LongSparseArray<Drawable.ConstantState>();
    /**
     * Maps each registered state to one Reference object, so WeakReferenceCache returns the same
     * reference for a state on every lookup. Because the state is held as a map key, the reference
     * is not cleared while the entry exists.
     */
    private SimpleArrayMap<Drawable.ConstantState, Reference<Drawable.ConstantState>> weakRefCache
            = new SimpleArrayMap<Drawable.ConstantState, Reference<Drawable.ConstantState>>();

    /**
     * Reused by putState and only touched while holding lock.
     */
    private TypedValue tmpValue = new TypedValue();

    final TintConfig tintConfig;

    @SuppressWarnings("ConstantConditions")
    public PoisonResources(Resources res, TintConfig tintConfig) {
        // Built from the wrapped object's assets, metrics and configuration so that resolution
        // matches it.
        super(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration());
        SdkGuard.failIfLollipop(PoisonResources.class);

        this.original = res;
        this.tintConfig = tintConfig;
        initCaches();
    }

    /**
     * Recreates a drawable by inflating an XML drawable file against either a given theme or a
     * theme built from themeId.
     */
    public final class ThemedXmlConstantState extends Drawable.ConstantState {
        TypedValue value;
        int resId;
        int themeId;
        Resources.Theme theme;
        private Method loadXmlMethod;
        private SparseArray<Resources.Theme> themeCache = new SparseArray<Resources.Theme>();

        @SuppressWarnings("ConstantConditions")
        public ThemedXmlConstantState(int resId, TypedValue value, int themeId) {
            this.resId = resId;
            this.value = value;
            this.themeId = themeId;
            try {
                // Looks up the private XML loader on Resources; if the lookup fails, the failure
                // is printed and construction still succeeds.
                loadXmlMethod = Resources.class.getDeclaredMethod("loadXmlResourceParser", String.class, int.class, int.class, String.class);
                loadXmlMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        /**
         * Resolves the file named by value.string and inflates it through DrawableInflater. Files
         * that do not end in .xml give null.
         */
        private Drawable loadXmlDrawable(TypedValue value, int resId, Resources.Theme theme) {
            if (value.string == null)
                throw new NotFoundException("Resource \"" + getResourceName(resId) + "\" (" + Integer.toHexString(resId) +
                        ")  is not a Drawable (color or path): " + value);
            final String file = value.string.toString();

            try {
                if (file.endsWith(".xml")) {
                    final XmlResourceParser rp = (XmlResourceParser)loadXmlMethod.invoke(
                            PoisonResources.this, file, resId, value.assetCookie, "drawable");
                    try {
                        // The parser is closed in the finally block even when inflation throws.
                        return DrawableInflater.inflate(PoisonResources.this, rp, theme);
                    } finally {
                        rp.close();
                    }
                }

                return null;

            } catch (Exception e) {
                // Any failure while loading or inflating is wrapped in a NotFoundException that is
                // printed, and a solid red ColorDrawable is returned instead of the failure being
                // thrown.
                final NotFoundException notFound = new NotFoundException("File " + file + " from drawable resource ID #0x" +
                        Integer.toHexString(resId));
                notFound.initCause(e);
                notFound.printStackTrace();
                return new ColorDrawable(Color.RED);
            }
        }
        @Override
        public int getChangingConfigurations() {
            return 0;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public Drawable newDrawable() {
            // With no fixed theme, a Theme per themeId is created on first use and cached in
            // themeCache. The style is applied again on every call, including cache hits.
            if (theme == null) {
                TypedValue value = this.value;
                int resId = this.resId;
                int themeId = this.themeId;
                Resources.Theme theme = themeCache.get(themeId);
                if (theme == null) {
                    theme = newTheme();
                    theme.applyStyle(themeId, true);
                    themeCache.put(themeId, theme);
                }
                theme.applyStyle(themeId, true);

                return loadXmlDrawable(value, resId, theme);
            } else {
                return loadXmlDrawable(this.value, resId, this.theme);
            }
        }
    }

    static {
        // mDrawableCache must exist, otherwise class initialisation fails. mDrawableCache_PAD is
        // optional and stays null when absent.
        Field field = null;
        try {
            field = Resources.class.getDeclaredField("mDrawableCache");
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
        drawableCacheField = field;

        field = null;
        try {
            field = Resources.class.getDeclaredField("mDrawableCache_PAD");
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {}
        drawableCachePadField = field;

        try {
            // For a field typed LongSparseArray<WeakReference<ConstantState>>, the first type
            // argument is WeakReference<ConstantState> and its raw type is WeakReference. If
            // parsing fails in any way, weak references are assumed.
            ParameterizedType pType = (ParameterizedType)drawableCacheField.getGenericType();
            pType = (ParameterizedType)pType.getActualTypeArguments()[0];
            Class<?> t = (Class<?>)pType.getRawType();
            if (t == SoftReference.class) {
                useSoftReferences = true;
            }
        } catch (Exception e) {
            // pass
        }


        // Optional extension class, field and method. If any lookup fails, both statics stay null
        // and initCaches skips the skin-change call.
        Field skinChangeFieldTmp = null;
        Method allowSkinChangeMethodTmp = null;
        try {
            final Class<?> extCls = Class.forName("android.content.res.Resources$TctExtResources");
            Field mTctExtSilicaField = Resources.class.getDeclaredField("mTctExtSilica");
            mTctExtSilicaField.setAccessible(true);
            skinChangeFieldTmp = mTctExtSilicaField;

            allowSkinChangeMethodTmp = extCls.getDeclaredMethod("setAllowSkinChange", boolean.class);
        } catch (ClassNotFoundException e) {
            // pass
        } catch (NoSuchMethodException e) {
            // pass
        } catch (NoSuchFieldException e) {
            // pass
        }
        skinChangeField = skinChangeFieldTmp;
        allowSkinChangeMethod = allowSkinChangeMethodTmp;
    }

    /**
     * Packs a framework drawable-cache key with value.data in the low half. Example with id 5,
     * cookie 1 and data 7: type 2 gives (5<<32)|7, type 1 gives ((1|5)<<32)|7, and any other type
     * gives (1<<32)|7.
     */
    public static long packKey(int id, TypedValue value, int type) {
        long key;
        switch (type) {
            case 1:
                key = ((long)value.assetCookie | id) << 32;
                break;
            default:
                id = value.assetCookie;
                // fall through: the asset cookie takes the id's place
            case 2:
                key = (long)id << 32;
                break;
        }
        return key | value.data;
    }

    @SuppressWarnings("unchecked")
    private void initCaches() {
        try {
            // The framework's lookups now go through WeakReferenceCache, which falls back to the
            // states registered here.
            drawableCacheField.set(this, new WeakReferenceCache());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        if (drawableCachePadField != null) {
            try {
                drawableCachePadField.set(this, new WeakReferenceCache());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        // Loads a known drawable through the wrapped resources so that its real cache entry can be
        // matched against the three candidate keys.
        final int emptyId = R.drawable.poison_empty;
        Drawable emptyDrawable = original.getDrawable(emptyId);
        final TypedValue value = new TypedValue();
        original.getValue(emptyId, value, true);
        long k0 = packKey(emptyId, value, 0);
        long k1 = packKey(emptyId, value, 1);
        long k2 = packKey(emptyId, value, 2);
        // The empty drawable was cached by original, so its key is looked for in that cache.
        final LongSparseArray originalCache;
        try {
            originalCache = (LongSparseArray) drawableCacheField.get(original);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        // Scans the wrapped cache for the entry holding the empty drawable's state and sets
        // keyMode from whichever candidate key matches. A matching entry whose key fits no
        // candidate throws. If no entry matches, or the drawable has no constant state, keyMode is
        // unchanged.
        if (emptyDrawable.getConstantState() != null)
        for (int i = 0; i < originalCache.size(); i++) {
            final long k = originalCache.keyAt(i);
            Drawable.ConstantState cachedState = (Drawable.ConstantState)(useSoftReferences ?
                    ((SoftReference)originalCache.valueAt(i)).get() :
                    ((WeakReference)originalCache.valueAt(i)).get());
            if (cachedState == emptyDrawable.getConstantState()) {
                boolean found = false;
                if (k == k1) {
                    // asset cookie OR'd with the id in the upper half
                    keyMode = 1;
                    found = true;

                } else if (k == k2) {
                    // resource id in the upper half
                    keyMode = 2;
                    found = true;

                } else if (k == k0) {
                    // asset cookie in the upper half; keyMode is left as it is
                    found = true;
                }

                if (found) {
                    break;
                }
                throw new RuntimeException("Unknown key calc method " + k + " : " + value.assetCookie + " " + value.data + " " + emptyId);
            }
        }

        // When the optional extension is present, skin changes are turned off on this instance;
        // failures are only printed.
        if (skinChangeField != null && allowSkinChangeMethod != null) {
            try {
                allowSkinChangeMethod.invoke(skinChangeField.get(this), false);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public final void cacheResourceId(int poisonId, int realId) {
        // Registers a state that redirects poisonId to realId. The redirect goes through this
        // object's getDrawable, so a realId that is itself registered is followed too.
        putState(poisonId, new ResourceIdConstantState(realId));
    }

    /**
     * Stores the state in all three maps. The reference type matches the framework cache's type,
     * so the framework can dereference what WeakReferenceCache returns.
     */
    public final void put(int poisonId, long k, Drawable.ConstantState value) {
        synchronized (lock) {
            longStateCache.put(k, value);
            stateCache.put(poisonId, value);
            Reference ref;
            if (useSoftReferences) {
                ref = new SoftReference<Drawable.ConstantState>(value);
            } else {
                ref = new WeakReference<Drawable.ConstantState>(value);
            }
            weakRefCache.put(value, ref);
        }
    }

    public final void putState(int i, Drawable.ConstantState value) {
        synchronized (lock) {
            // Resolves the value through the wrapped resources and packs the key with the detected
            // keyMode. keyMode must already be set by initCaches for the key to match the
            // framework's lookups.
            original.getValue(i, tmpValue, true);
            put(i, packKey(i, tmpValue, keyMode), value);
        }
    }

    @Override
    public Drawable getDrawable(int id) {
        // A registered state takes priority and is instantiated against this object. Otherwise the
        // normal framework path runs, which reaches WeakReferenceCache.
        Drawable.ConstantState state = stateCache.get(id);
        if (state != null) {
            return state.newDrawable(this);
        } else {
            try {
                return super.getDrawable(id);
            } catch (OutOfMemoryError e) {
                // An OutOfMemoryError is rethrown with the id and, if it can be found, the
                // resource name; a failed name lookup leaves the name empty.
                String name = "";
                try {
                    name = getResourceName(id);
                } catch (Throwable ee) { }
                throw new OutOfMemoryError("getDrawable(" + id + " " + name + ") " + e.getMessage());
            }
        }
    }

    /**
     * Constant state that produces a drawable for another resource id each time it is
     * instantiated.
     */
    private final class ResourceIdConstantState extends Drawable.ConstantState {
        private int resId;
        private ResourceIdConstantState(int id) {
            resId = id;
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }

        @Override
        public Drawable newDrawable() {
            return getDrawable(resId);
        }
    }

    private final class WeakReferenceCache extends LongSparseArray {
        public WeakReferenceCache() {
            // Starts with room for 1024 entries.
            super(1024);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public final Object get(long key) {
            // Framework entries come first. On a miss, the key is looked up among the registered
            // states and their stored reference is returned. Because put always fills both maps, a
            // state with no reference throws.
            Object ref = super.get(key);
            if (ref == null) {
                final Drawable.ConstantState st = longStateCache.get(key);
                if (st != null) {
                    ref = weakRefCache.get(st);
                    if (ref == null) {
                        throw new RuntimeException("WeakReferenceCache out of sync with Poison");
                    }
                }
            }
            return ref;
        }
    }
}
