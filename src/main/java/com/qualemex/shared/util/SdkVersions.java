/*
 * Holds boolean flags, computed once when the class loads, that say whether the device's API level
 * is at least a given release. Each flag is final, so callers read the fields directly. A few
 * flags combine the API level with other checks: the release string, whether a class is present,
 * or the maker and model. Later assignments can read earlier flags, as SKIP_SETUID_CHECK does with
 * JELLY_BEAN_MR2.
 */
package com.qualemex.shared.util;

import android.os.Build;

import java.util.Locale;

public final class SdkVersions {
  public static final boolean ECLAIR;
  public static final boolean GINGERBREAD;
  public static final boolean FROYO;
  public static final boolean HONEYCOMB;
  public static final boolean HONEYCOMB_MR2;
  public static final boolean ICE_CREAM_SANDWICH;
  public static final boolean ICE_CREAM_SANDWICH_MR1;
  public static final boolean JELLY_BEAN;
  public static final boolean JELLY_BEAN_MR1;
  public static final boolean JELLY_BEAN_MR2;
  public static final boolean KITKAT;
  public static final boolean LAUNCHER_APPS;
  public static final boolean KITKAT_WATCH;
  public static final boolean AT_LEAST_LOLLIPOP;
  public static final boolean LOLLIPOP_MR1;
  public static final boolean MARSHMALLOW;

  public static final boolean NOT_LEGACY_HTC;
  public static final boolean SKIP_SETUID_CHECK;
  static {
    // The raw API 16 check is kept apart because JELLY_BEAN also excludes "4.0" release strings,
    // while NOT_LEGACY_HTC uses the unfiltered value.
    final boolean jellyBean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    ECLAIR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    GINGERBREAD = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    FROYO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    HONEYCOMB_MR2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    ICE_CREAM_SANDWICH = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    ICE_CREAM_SANDWICH_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    // A device that reports API 16 or higher with a release string such as "4.0.4" gets false
    // here, while jellyBean stays true.
    JELLY_BEAN = jellyBean && !Build.VERSION.RELEASE.startsWith("4.0");
    JELLY_BEAN_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    JELLY_BEAN_MR2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    KITKAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    KITKAT_WATCH = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    AT_LEAST_LOLLIPOP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    // Both API 21 or higher and a loadable LauncherActivityInfo are required. findClass returns
    // null rather than throwing, so a missing class just gives false.
    LAUNCHER_APPS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
        ReflectionUtils.findClass("android.content.pm.LauncherActivityInfo") != null;
    LOLLIPOP_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    MARSHMALLOW = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    // From Android 4.3 on, su is no longer a setuid file.
    SKIP_SETUID_CHECK = JELLY_BEAN_MR2;


    // True on API 16 or higher, on any maker other than HTC, or on an HTC whose model contains
    // "one" in any case. Locale.ENGLISH keeps the lowercasing independent of the device locale.
    // For example, "HTC One X" on API 15 gives true, and "HTC Desire" on API 15 gives false.
    NOT_LEGACY_HTC = jellyBean || !Build.MANUFACTURER.equalsIgnoreCase("HTC") ||
                (Build.MODEL.toLowerCase(Locale.ENGLISH).contains("one"));
  }
}
