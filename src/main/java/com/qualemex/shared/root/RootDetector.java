/*
 * Reports root when an su binary is found in one of the PATH directories or a fixed set of system
 * bin folders. Unless the setuid check is skipped, the file's ls -l listing must also show the
 * setuid owner bit. Before any search, a helper name is chosen from the device ABI; when no name
 * fits, the helper is marked missing and the result is false.
 */
package com.qualemex.shared.root;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.qualemex.shared.util.SdkVersions;
import com.qualemex.shared.util.Shell;

import java.io.File;
import java.util.HashSet;

public final class RootDetector
{
    public static boolean isRooted()
    {
        String cliName;
        if (SdkVersions.AT_LEAST_LOLLIPOP)
        {
            // From Lollipop the supported ABI lists decide, with arm64 checked before 32-bit arm;
            // any other ABI on those versions gets no name.
            if (containsValue(Build.SUPPORTED_64_BIT_ABIS, "arm64-v8a"))
                cliName = "RewtHelper.lollipop.arm64";
            else if (containsValue(Build.SUPPORTED_32_BIT_ABIS, "armeabi"))
                cliName = "RewtHelper.lollipop.arm";
            else
                cliName = null;
        }
        else
        {
            cliName = "x86".equals(Build.CPU_ABI) ? "RewtHelper.x86" : "RewtHelper";
        }
        if (TextUtils.isEmpty(cliName))
        {
            helperMissing = true;
            return false;
        }

        // A HashSet drops directories listed twice, so each folder is checked once, but the search
        // order is not the PATH order.
        final HashSet<String> binLocationSet = new HashSet<String>();
        final String path = System.getenv("PATH");
        final String [] binLocations;
        if (path != null && (binLocations = path.split(":")) != null)
        {
            for (int i = binLocations.length - 1; i >= 0; --i)
                binLocationSet.add(binLocations[i]);
        }
        binLocationSet.add("/sbin");
        binLocationSet.add("/vendor/bin");
        binLocationSet.add("/system/sbin");
        binLocationSet.add("/system/bin");
        binLocationSet.add("/system/xbin");

        for (String binLoc : binLocationSet)
        {
            final File test = new File(binLoc, "su");
            if (!test.exists())
                continue;
            else if (SdkVersions.SKIP_SETUID_CHECK)
                return true;

            // A setuid binary shows 's' in the owner execute slot of "ls -l"
            final Shell.CommandResult result = new Shell().shell.runAndWait("ls -l '" + test.toString() + "'");
            // Example: a listing that starts with "-rws" has 's' at index 3; null output or output
            // shorter than four characters counts as not setuid.
            if (result.output != null && result.output.length() >= 4 && result.output.charAt(3) == 's')
                return true;
        }
        return false;
    }

    private static boolean containsValue(String [] haystack, String needle)
    {
        if (haystack != null)
        {
            for (int i = haystack.length - 1; i >= 0; --i)
            {
                if (needle.equals(haystack [i]))
                    return true;
            }
        }

        return false;
    }

    /**
     * Set only when no helper name fits the ABI, and never reset by a later call.
     */
    private static boolean helperMissing;
    public static final Uri secureSettingsUri = Uri.parse("content://settings/secure");
}
