/*
 * Shows a preference row with the icon of an installed app. On construction, both constructors
 * hand the XML attributes to one resolver. The resolver reads the appPackages attribute from the
 * AppIconSwitchPreference styleable and splits it on commas. It then asks the PackageManager for
 * each package in turn and uses the icon of the first package that resolves.
 */
package com.qualemex.notifier.preferences.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.qualemex.notifier.R;

public class AppIconPreference extends Preference
{
    /**
     * Holds the package whose lookup succeeded. It stays null when the attribute is absent or
     * empty, or when every listed package throws NameNotFoundException.
     */
    private String appPackage;

    public AppIconPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        resolveIconPackage(context, attrs, 0);
    }

    public AppIconPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        resolveIconPackage(context, attrs, defStyleAttr);
    }

    private void resolveIconPackage(Context context, AttributeSet attrs, int defStyleAttr)
    {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.AppIconSwitchPreference, defStyleAttr, 0);
        String packageString = null;
        // Only attributes that were actually set are walked, so packageString stays null when
        // appPackages is missing from the XML and the style.
        for (int i = typedArray.getIndexCount() - 1; i >= 0; i--)
        {
            int attr = typedArray.getIndex(i);
            switch (attr)
            {
                case R.styleable.AppIconSwitchPreference_appPackages:
                    packageString = typedArray.getString(attr);
                    break;
            }
        }
        // The string has already been copied out, so the package lookups below never touch the
        // recycled array.
        typedArray.recycle();
        if (!TextUtils.isEmpty(packageString))
        {
            // Comma-separated package names; the first installed one supplies the icon
            final String[] items = TextUtils.split(packageString, ",");
            for (String item : items)
            {
                PackageManager pm = context.getPackageManager();
                try
                {
                    Drawable icon = pm.getApplicationIcon(item);
                    // The break below stops at the first package that resolves, even when its icon
                    // is null. For example, "a,b" with only b installed gives b's icon and sets
                    // appPackage to "b".
                    if (null != icon)
                    {
                        setIcon(icon);
                    }
                    appPackage = item;
                    break;
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    // no icon
                }
            }
        }
    }
}
