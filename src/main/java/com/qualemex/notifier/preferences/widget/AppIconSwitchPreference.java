/*
 * A switch preference that carries an installed app's icon, built on SwitchCompatPreference. Its
 * icon resolution matches the plain preference in the same package: it reads the same appPackages
 * attribute from the AppIconSwitchPreference styleable, then tries the comma-separated package
 * names in order. The first name the PackageManager can resolve supplies the icon, and that name
 * is remembered. Names that are not installed are skipped without any log.
 */
package com.qualemex.notifier.preferences.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.qualemex.notifier.R;
import com.qualemex.shared.preferences.SwitchCompatPreference;

public class AppIconSwitchPreference extends SwitchCompatPreference
{
    /**
     * Stays null unless one of the listed packages resolves, so null means no app icon was
     * applied.
     */
    private String appPackage;

    public AppIconSwitchPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        resolveIconPackage(context, attrs, 0);
    }

    public AppIconSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        resolveIconPackage(context, attrs, defStyleAttr);
    }

    private void resolveIconPackage(Context context, AttributeSet attrs, int defStyleAttr)
    {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.AppIconSwitchPreference, defStyleAttr, 0);
        String packageString = null;
        // Walking getIndex only visits attributes present in the XML or style, so a missing
        // appPackages leaves packageString null.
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
        // Recycling happens before any PackageManager work, because only the copied string is
        // needed afterwards.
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
                    // The package is recorded and the loop ends at the first name that resolves,
                    // even if it yields no drawable. With "x,y,z" and only y and z installed, y
                    // wins.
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
