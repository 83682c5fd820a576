package com.renmetor.flux.autoscrollloader;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * Implementation of the {@link RecyclerView.OnScrollListener}
 * to handle auto-loading of new pages by monitoring the scrolling
 * of a recycler view
 */
public class AutoLoadScrollRecyclerListener extends RecyclerView.OnScrollListener {

    /**
     * Weak so the page loader can be collected; after that, nothing is loaded.
     */
    private WeakReference<PageLoaderListener> listenerRef;
    private int loadThreshold = 5;


    /**
     * Create a new auto-load scroll listener with the provided
     * {@link PageLoaderListener} instance. The listener must not
     * be null, otherwise it cannot load the next page.
     *
     * @param listener a {@link PageLoaderListener} listening for
     *                 when a new page needs to be loaded
     */
    public AutoLoadScrollRecyclerListener(PageLoaderListener listener) {
        if (listener == null) {
            throw new IllegalStateException("The listener cannot be null");
        }
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Requests a page only while scrolling down (dy > 0) once the last visible item is within the
     * last two. For example, 20 items with position 18 or 19 visible. Other layout managers never
     * trigger loading, and each downward scroll in that zone calls loadNextPage again.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Check to see if we need to load the next page
        if(recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            if (((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findLastVisibleItemPosition() >= (recyclerView.getAdapter()
                    .getItemCount() - 2) && dy > 0 && listenerRef.get() != null) {
                listenerRef.get().loadNextPage();
            }
        }
    }
}
