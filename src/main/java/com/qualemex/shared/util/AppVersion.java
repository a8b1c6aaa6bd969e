/*
 * Reads this app's own version name and version code from the PackageManager. Each method falls
 * back to a fixed value ("" or 0) and logs the error when the app's package cannot be found.
 */
package com.qualemex.shared.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public final class AppVersion
{
    public static int UNSET = -1;
    public static int LEVEL_THREE = 3;
    public static int LEVEL_ONE = 1;
    private static Integer cachedInteger = null;
    public static int LEVEL_TWO = 2;
    public static int LEVEL_FOUR = 4;

    /**
     * Cuts the version name at its first space, so "2.1 beta" gives "2.1". A name with no space
     * makes indexOf return -1, substring throws, and the inner catch returns the whole name.
     */
    public static String getVersionName(Context context)
    {
        try
        {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            try
            {
                // Version name up to the first space
                return pi.versionName.substring(0, pi.versionName.indexOf(' '));
            }
            catch (Exception ignored)
            {
                // This is reached for a name without a space, and also when versionName is null;
                // that case returns null rather than "".
                return pi.versionName;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("TeslaUtils", "Package name not found", e);
        }
        return "";
    }

    /**
     * Returns the integer versionCode of the running app, or 0 when its package lookup fails.
     */
    public static int getVersionCode(Context context) 
    {
        try
        {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("TeslaUtils", "Package name not found", e);
        }
        return 0;
    }
}
