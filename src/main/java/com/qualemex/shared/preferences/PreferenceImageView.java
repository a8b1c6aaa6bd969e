/*
 * An ImageView that keeps its maxWidth and maxHeight even when its parent measures it loosely, and
 * that shows or hides a parent frame with id icon_frame together with itself.
 */
package com.qualemex.shared.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

public class PreferenceImageView extends ImageView {
    public PreferenceImageView(Context context) {
        this(context, null);
    }

    public PreferenceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PreferenceImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        if (wSpecMode == MeasureSpec.AT_MOST || wSpecMode == MeasureSpec.UNSPECIFIED) {
            final int wdSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            final int myMax = getMaxWidth();
            if (myMax != Integer.MAX_VALUE && (myMax < wdSpecSize || wSpecMode == MeasureSpec.UNSPECIFIED)) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(myMax, MeasureSpec.AT_MOST);
            }
        }

        final int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        if (hSpecMode == MeasureSpec.AT_MOST || hSpecMode == MeasureSpec.UNSPECIFIED) {
            final int hdSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            final int myMax = getMaxHeight();
            if (myMax != Integer.MAX_VALUE && (myMax < hdSpecSize || hSpecMode == MeasureSpec.UNSPECIFIED)) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(myMax, MeasureSpec.AT_MOST);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        final ViewParent p = getParent();
        if (p == null || !(p instanceof View)) {
            return;
        }
        final View pv = (View) p;
        if (pv.getId() == R.id.icon_frame) {
            pv.setVisibility(visibility);
        }
    }
}
