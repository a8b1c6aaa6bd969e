/*
 * Reuses PorterDuff color filters for repeated tint and mode pairs through a small LRU cache keyed
 * by a combined hash, so the same filter object is shared instead of rebuilt each time.
 */
package com.qualemex.shared.poisonlollipop;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.LruCache;

public final class ColorFilterCache {
    /**
     * Holds at most six filters, and the least recently used one is evicted first.
     */
    private final static LruCache<Integer, PorterDuffColorFilter> cache = new LruCache<Integer, PorterDuffColorFilter>(6);

    public static PorterDuffColorFilter getColorFilter(int tint, PorterDuff.Mode tintMode) {
        int hash = 31 * (31 + tint) + tintMode.hashCode();
        PorterDuffColorFilter ret = cache.get(hash);
        if (ret == null) {
            ret = new PorterDuffColorFilter(tint, tintMode);
            cache.put(hash, ret);
        }
        return ret;
    }
}
