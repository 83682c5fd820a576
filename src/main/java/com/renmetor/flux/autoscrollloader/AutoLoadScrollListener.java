package com.renmetor.flux.autoscrollloader;

import android.widget.AbsListView;

import com.renmetor.flux.listener.ScrollViewListener;

import java.lang.ref.WeakReference;

/**
 * Implementation of the {@link AbsListView.OnScrollListener}
 * to handle auto-loading of new pages by monitoring the scrolling
 * of a list view
 */
public class AutoLoadScrollListener implements AbsListView.OnScrollListener {

    /**
     * Held weakly so this scroll listener does not keep the page loader alive; once the loader is
     * collected, pages simply stop loading.
     */
    private WeakReference<PageLoaderListener> listenerRef;
    private int loadThreshold = 5;
    private int lastFirstVisiblePosition;
    private ScrollViewListener scrollViewListener;


    /**
     * Create a new auto-load scroll listener with the provided
     * {@link PageLoaderListener} instance. The listener must not
     * be null, otherwise it cannot load the next page.
     *
     * @param listener a {@link PageLoaderListener} listening for
     *                 when a new page needs to be loaded
     */
    public AutoLoadScrollListener(PageLoaderListener listener, ScrollViewListener scrollViewListener) {
        if (listener == null) {
            throw new IllegalStateException("The listener cannot be null");
        }
        listenerRef = new WeakReference<>(listener);
        this.scrollViewListener = scrollViewListener;
    }


    /**
     * Requests a page when five or fewer items remain after the last visible one. For example, 40
     * items with items 30 to 34 visible leaves 5. This fires on every scroll callback in that
     * zone, so loadNextPage must tolerate repeated calls. An empty list never triggers it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Check to see if we need to load the next page
        if(totalItemCount - (firstVisibleItem + visibleItemCount) <= loadThreshold
                && totalItemCount != 0
                && listenerRef.get() != null) {
            listenerRef.get().loadNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Direction is reported only when the scroll state changes. Moving toward the end reports
        // 25 and moving back reports -25. An unchanged first position reports nothing.
        int currentFirstVisiblePosition = view.getFirstVisiblePosition();
        if (currentFirstVisiblePosition > lastFirstVisiblePosition) {
            if (scrollViewListener != null) {
                scrollViewListener.onScrollChanged(25);
            }
        } else {
            if (currentFirstVisiblePosition < lastFirstVisiblePosition) {
                if (scrollViewListener != null) {
                    scrollViewListener.onScrollChanged(-25);
                }
            }
        }
        // Always stored, so the next comparison is against the latest position.
        lastFirstVisiblePosition = currentFirstVisiblePosition;
    }

}
