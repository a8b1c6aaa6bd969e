/*
 * Passes log calls straight through to android.util.Log, returning Log's own result for each. It
 * also formats a Bundle as one readable line for log messages.
 */
package com.qualemex.shared.util;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import java.util.Arrays;

public final class TeslaLog {
    private static SparseArray<String> cache = null;
    public static String defaultTag = "TeslaCoil";

    public static int logErrorMessage(String tag, String message) {
        return Log.e(tag, message);
    }

    public static int logError(String tag, String message, Throwable throwable) {
        return Log.e(tag, message, throwable);
    }

    public static int logVerbose(String tag, String message) {
        return Log.v(tag, message);
    }

    public static int logDebug(String tag, String message) {
        return Log.d(tag, message);
    }

    /**
     * Formats a bundle as "[ key=value; ... ]", so a bundle holding a=1 gives "[ a=1; ]". Object
     * arrays are expanded with Arrays.toString, and other values print through string
     * concatenation, where null prints as "null". A null or empty bundle gives "". Keys appear in
     * keySet order.
     */
    public static String bundleToString(Bundle bundle) {
        StringBuilder out = new StringBuilder();
        if (bundle != null) {
            if (bundle.size() > 0) {
                out.append("[ ");
                for (String key : bundle.keySet()) {
                    Object obj = bundle.get(key);
                    if (obj instanceof Object[]) {
                        out.append(key);
                        out.append("=");
                        out.append(Arrays.toString((Object[]) obj));
                    } else {
                        out.append(key);
                        out.append("=");
                        out.append(obj);
                    }
                    out.append("; ");
                }
                out.append("]");
            }
        }
        return out.toString();
    }
}
