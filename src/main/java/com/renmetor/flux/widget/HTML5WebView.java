/*
 * Layers a full-screen container above the caller's content inside one frame. The chrome client
 * fills that container when a page asks for full screen, and hideCustomView empties it. customView
 * and customViewCallback are the shared state: both are set together on show and cleared on hide,
 * and a non-null customView is what marks full screen as active.
 */
package com.renmetor.flux.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.renmetor.flux.listener.WebViewSizeChangedListener;

/**
 * WebView for article pages that can play HTML5 video full screen. getLayout() gives a frame that
 * holds the caller's content layout and, over it, the full-screen view a page asks for; the
 * content layout is hidden while that view is shown. Size changes are reported to the listener.
 */
public class HTML5WebView extends WebView {

    private final FrameLayout layout;
    private final RelativeLayout contentLayout;
    private final FrameLayout customViewContainer;
    private final WebViewSizeChangedListener sizeListener;
    /**
     * Non-null only while full screen is shown; both the show path and the hide path test it.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public HTML5WebView(Context context, RelativeLayout contentLayout, WebViewSizeChangedListener sizeListener) {
        super(context);
        this.contentLayout = contentLayout;
        this.sizeListener = sizeListener;

        layout = new FrameLayout(context);
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A null content layout is allowed, and every later visibility change checks for it.
        if (contentLayout != null) {
            layout.addView(contentLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        customViewContainer = new FrameLayout(context);
        customViewContainer.setVisibility(View.GONE);
        // Added after the content, so the container draws on top of it.
        layout.addView(customViewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Page scripts drive the HTML5 players.
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new FullScreenChromeClient());
    }

    /**
     * The frame to put on screen in place of the content layout given to the constructor.
     */
    public View getLayout() {
        return layout;
    }

    /**
     * Leaves the full-screen view, if one is shown, and brings the content layout back.
     */
    public void hideCustomView() {
        // Returns early when nothing is shown, so a second call does nothing.
        if (customView == null) {
            return;
        }
        customViewContainer.removeView(customView);
        customViewContainer.setVisibility(View.GONE);
        customView = null;
        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }
        // The callback is told last, after the views are restored, and then dropped so it is never
        // called twice.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener gets only the new width and height; the old size is not passed on.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null) {
            sizeListener.onSizeChanged(w, h);
        }
    }

    private class FullScreenChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second request while one is shown is refused, as WebChromeClient expects.
            if (customView != null) {
                // Only the new view's own callback is told, at once, and the view already shown
                // keeps its place along with its callback.
                callback.onCustomViewHidden();
                return;
            }
            // View and callback are kept so that hideCustomView can undo this and notify the page.
            customView = view;
            customViewCallback = callback;
            customViewContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            customViewContainer.setVisibility(View.VISIBLE);
            if (contentLayout != null) {
                contentLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onHideCustomView() {
            hideCustomView();
        }
    }
}
