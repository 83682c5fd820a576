package com.renmetor.flux.autoscrollloader;

/**
 * An interface to handle auto-loading of pages for a
 * previously set up {@link AutoLoadScrollListener}
 */
public interface PageLoaderListener {

    /**
     * Load the next page
     */
    void loadNextPage();
}
