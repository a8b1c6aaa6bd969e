/*
 * Lets subclasses change how one drawable is set up while hosts deal only with the wrapper. The
 * constructor replaces the inner drawable's callback with the wrapper, so the inner drawable's
 * redraws go to the wrapper's own host. Setters on the wrapper reach the inner drawable through
 * the framework's onBoundsChange, onStateChange and onLevelChange hooks, and the framework uses
 * their results to decide whether to redraw.
 */
package com.qualemex.shared.poisonlollipop;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Hands drawing, bounds, state, level, alpha, colour filter, opacity, size, padding and
 * visibility to the wrapped drawable, and is its callback, passing its redraws and schedules on.
 */
public class WrapperDrawable extends Drawable implements Drawable.Callback {
    /**
     * Never null after construction, because the constructor dereferences the argument and throws
     * at once on null.
     */
    protected final Drawable wrappedDrawable;

    public WrapperDrawable(Drawable drawable) {
        this.wrappedDrawable = drawable;
        drawable.setCallback(this);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // The inner drawable is drawn inside this one, so its redraw request becomes a redraw of
        // the wrapper through the wrapper's own callback.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    @Override
    public void draw(Canvas canvas) {
        wrappedDrawable.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The inner drawable gets exactly the wrapper's bounds, with no inset.
        wrappedDrawable.setBounds(bounds);
    }

    @Override
    public boolean isStateful() {
        return wrappedDrawable.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // The returned flag says whether the inner drawable changed, and so whether the wrapper
        // must redraw.
        return wrappedDrawable.setState(state);
    }

    @Override
    protected boolean onLevelChange(int level) {
        return wrappedDrawable.setLevel(level);
    }

    @Override
    public void setAlpha(int alpha) {
        wrappedDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        wrappedDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return wrappedDrawable.getOpacity();
    }

    @Override
    public int getIntrinsicWidth() {
        return wrappedDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrappedDrawable.getIntrinsicHeight();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return wrappedDrawable.getPadding(padding);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        final boolean changed = super.setVisible(visible, restart);
        // The inner setVisible is left of the || so it always runs, and the result is true if
        // either flag changed.
        return wrappedDrawable.setVisible(visible, restart) || changed;
    }
}
