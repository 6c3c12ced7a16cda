/*
 * Paints a foreground drawable over the window-inset bands at the edges of a FrameLayout.
 * fitSystemWindows stores the latest insets and turns drawing on, and draw paints the drawable
 * into the top, bottom, left and right bands after the children. Attach and detach set and clear
 * the drawable's callback.
 */
package com.mivorio.dev676892.app969445;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.support.v4.view.ViewCompat;
import android.widget.FrameLayout;

public class ScrimInsetsFrameLayout extends FrameLayout {
    private Drawable scrimDrawable;
    /**
     * Null until the first fitSystemWindows call, and draw paints no bands while it is null.
     */
    private Rect lastInsets;
    private Rect scrimBounds = new Rect();
    private OnInsetsCallback callback;

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsFrameLayout, defStyle, 0);
        if (a == null) {
            return;
        }

        scrimDrawable = a.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);
        a.recycle();

        // Starts flagged as not drawing; fitSystemWindows clears the flag once insets arrive and a
        // drawable exists.
        setWillNotDraw(true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (lastInsets != null && scrimDrawable != null) {
            // For a 1080x1920 view with insets top 72 and bottom 144, the top band is 0–72, the
            // bottom band is 1776–1920, and the side bands span only 72–1776, so corners are not
            // painted twice.
            int count = canvas.save();
            // Offsetting by the scroll position keeps the bands on the visible area when the
            // layout is scrolled.
            canvas.translate(getScrollX(), getScrollY());

            // Top
            scrimBounds.set(0, 0, width, lastInsets.top);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);

            // Bottom
            scrimBounds.set(0, height - lastInsets.bottom, width, height);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);

            // Left
            scrimBounds.set(0, lastInsets.top, lastInsets.left, height - lastInsets.bottom);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);

            // Right
            scrimBounds.set(width - lastInsets.right, lastInsets.top, width, height - lastInsets.bottom);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);

            canvas.restoreToCount(count);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // The rect is copied, so later changes to the passed object leave the stored insets alone;
        // returning true marks the insets as consumed.
        lastInsets = new Rect(insets);

        setWillNotDraw(scrimDrawable == null);

        ViewCompat.postInvalidateOnAnimation(this);

        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrimDrawable != null) {
            // Lets the drawable's own invalidations reach this view while it is attached; the
            // callback is cleared again on detach.
            scrimDrawable.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrimDrawable != null) {
            scrimDrawable.setCallback(null);
        }
    }

    public void setOnInsetsCallback(OnInsetsCallback callback) {
        this.callback = callback;
    }

    public static interface OnInsetsCallback {
    }
}
