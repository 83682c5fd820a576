/*
 * Debounces scroll changes: each change reports its vertical delta and reposts one end check, so
 * onScrollEnd fires once, END_DELAY_MS after the last change.
 */
package com.renmetor.flux.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.renmetor.flux.listener.ScrollViewListener;

/**
 * ScrollView that tells its listener the vertical step of each scroll change, and that scrolling
 * has ended once the position has not moved for END_DELAY_MS.
 */
public class ScrollViewWebView extends ScrollView {

    private static final long END_DELAY_MS = 100;

    private ScrollViewListener listener;

    private final Runnable scrollEndCheck = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onScrollEnd();
            }
        }
    };

    public ScrollViewWebView(Context context) {
        super(context);
    }

    public ScrollViewWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(ScrollViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // Example: a top moving from 200 to 150 reports -50, so a negative value means
            // movement toward the top.
            listener.onScrollChanged(t - oldt);
            // Removing before posting keeps only one check pending, so a stream of changes yields
            // a single end call; with no listener, nothing is posted.
            removeCallbacks(scrollEndCheck);
            postDelayed(scrollEndCheck, END_DELAY_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending check so the listener is not called after the view leaves the window.
        removeCallbacks(scrollEndCheck);
        super.onDetachedFromWindow();
    }
}
