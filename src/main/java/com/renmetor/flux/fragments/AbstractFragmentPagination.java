/*
 * Paging base for fragments that are not list fragments. onActivityCreated either restores saved
 * data or starts the first load. loadNextPage, the error footer's retry button and swipe refresh
 * all call the subclass's loadData, while isLoading, hasMore and loadError decide whether another
 * page may be requested. Subclasses supply the footer, display and data methods.
 */
package com.renmetor.flux.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renmetor.flux.autoscrollloader.PageLoaderListener;
import com.renmetor.sportsauvergne.R;

@SuppressWarnings("unused")
public abstract class AbstractFragmentPagination extends AbstractFragmentCFFlux implements
        LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, PageLoaderListener {

    /**
     * Static and not final, so a single value is shared by every instance of every subclass.
     */
    protected static int PAGE_SIZE = 20;
    protected boolean isLoading = false;
    protected boolean hasMore = true;
    protected int itemCount = 0;
    protected int pageIndex;
    protected View loadingFooter;
    protected View errorFooter;
    protected Button errorButton;
    protected boolean loadError = false;

    @Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            restoreData();
        } else {
            loadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so these are detached views that the subclass places itself.
        loadingFooter = inflater.inflate(R.layout.loading_footer, null, false);
        errorFooter = inflater.inflate(R.layout.error_footer, null, false);
        errorButton = (Button) errorFooter.findViewById(R.id.errorfooter_Button);
        errorButton.setOnClickListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v == errorButton) {
            // Clearing the error first lets loadNextPage run again once this retry is under way.
            loadError = false;
            showLoadingFooter();
            loadData();
        }
    }

    @Override
    public void loadNextPage() {
        if (hasMore && !loadError && !isLoading) {
            // Set before loading so that scrolling during a load does not start another one.
            // Nothing here clears it, so a subclass must reset it when the page arrives.
            isLoading = true;
            showLoadingFooter();
            loadData();
        }
    }

    protected abstract void showLoadingFooter();

    @Override
    public void onRefresh() {
        // Only pageIndex is reset. itemCount, hasMore and loadError keep their values.
        pageIndex = 0;
        loadData();
    }

    protected abstract void onPageLoaded();

    protected abstract void displayErrorFooter();

    protected abstract void removeFooters();
    protected abstract void loadData();

    protected abstract void restoreData();
}
