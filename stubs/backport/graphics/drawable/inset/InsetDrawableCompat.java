/*
 * Stand-in for the inset-drawable backport: hands the <inset> element to the framework's
 * InsetDrawable, which reads fractional insets itself on the SDKs this project runs on.
 */
package backport.graphics.drawable.inset;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class InsetDrawableCompat {
    public static Drawable inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        final InsetDrawable drawable = new InsetDrawable(null, 0);
        drawable.inflate(r, parser, attrs, theme);
        return drawable;
    }
}
