/*
 * Paging base for list fragments. onCreate reads the page size, lets the subclass restore its
 * state and subscribes to main-thread events. onActivityCreated hands scroll events to an
 * AutoLoadScrollListener built with this fragment as its PageLoaderListener. The loading and error
 * footers are swapped at the bottom of the list so that only one is attached at a time, and
 * currentFooter tracks which one is showing. The error footer's button clears loadError and
 * fetches again, and onDestroy unsubscribes and asks the subclass to save its current page.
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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.renmetor.flux.autoscrollloader.AutoLoadScrollListener;
import com.renmetor.flux.autoscrollloader.PageLoaderListener;
import com.renmetor.flux.listener.ScrollViewListener;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.sportsauvergne.R;

public abstract class AbstractFragmentPaginationList extends AbstractListFragmentCFFlux implements
        LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, PageLoaderListener, EventsManager.EventSubscriberMainThread {

    private static final String TAG = AbstractFragmentPaginationList.class.getSimpleName();
    protected int scrollPosition;
    protected int pageSize;
    protected boolean isLoading = false;
    protected boolean hasMore = true;
    protected int rowCount = 0;
    protected int itemCount = 0;
    protected boolean loadError = false;
    protected int currentPage;
    protected Button errorButton;
    protected boolean refreshing = false;
    protected boolean isCurrentPageInViewPager = false;
    private View loadingFooter;
    private View errorFooter;
    private View currentFooter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pageSize is set before restoreState runs, so the subclass can rely on it there.
        pageSize = getResources().getInteger(R.integer.nbItemPerPage);
        restoreState();
        // Subscribed in onCreate and released in onDestroy, so the subscription follows the
        // fragment instance rather than its view.
        EventsManager.subscribeMainThread(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadingFooter = inflater.inflate(R.layout.loading_footer, null, false);
        errorFooter = inflater.inflate(R.layout.error_footer, null, false);
        errorButton = (Button) errorFooter.findViewById(R.id.errorfooter_Button);
        errorButton.setOnClickListener(this);

        // Inflated without a parent, the footers get no layout params from their layouts, so list
        // params and a minimum height are set here.
        loadingFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        loadingFooter.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.footer_item_height));
        errorFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        errorFooter.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.footer_item_height));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the flag written in onSaveInstanceState; on a fresh creation scrollPosition
            // starts at 0.
            isCurrentPageInViewPager = savedInstanceState.getBoolean("IS_CURRENT_PAGE_IN_VIEWPAGER");
            scrollPosition = savedInstanceState.getInt("current position");

        } else {
            scrollPosition = 0;
        }
        // getScrollListener returns null unless it is overridden, and its result is passed to
        // AutoLoadScrollListener as a second listener.
        getListView().setOnScrollListener(new AutoLoadScrollListener(this, getScrollListener()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked first so that unsubscribe is only called while a subscription exists.
        if (EventsManager.isSubscribed(this)) {
            EventsManager.unsubscribe(this);
        }
        // Every destruction asks the subclass to persist its page, whether or not state is also
        // saved to a bundle.
        saveCurrentPage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_page", currentPage);
        outState.putBoolean("IS_CURRENT_PAGE_IN_VIEWPAGER", isCurrentPageInViewPager);
    }

    protected ScrollViewListener getScrollListener() {
        return null;
    }

    @Override
    public void loadNextPage() {
        // Nothing happens after an error, while a load runs, or once hasMore is false. isLoading
        // is not set here, so fetchPage or a subclass must set it.
        if (hasMore && !loadError && !isLoading) {
            showLoadingFooter();
            fetchPage();
        }
    }

    protected void showLoadingFooter() {
        // Does nothing when the loading footer is already the only footer, which avoids adding it
        // twice; it also requires both footers to be inflated and the fragment to be added.
        if (errorFooter != null && loadingFooter != null && isAdded() && !(getListView().getFooterViewsCount() == 1 && currentFooter == loadingFooter)) {

            // Both footers are removed before the add, so the list never holds both; this removal
            // is skipped while no adapter is set.
            if (getListView().getFooterViewsCount() > 0 && getListAdapter() != null) {
                getListView().removeFooterView(loadingFooter);
                getListView().removeFooterView(errorFooter);
            }
            // Added as not selectable, so tapping the loading row does nothing.
            getListView().addFooterView(loadingFooter, null, false);
            currentFooter = loadingFooter;
        }
    }

    protected void showErrorFooter() {
        if (errorFooter != null && loadingFooter != null && isAdded() && !(getListView().getFooterViewsCount() == 1 && currentFooter == errorFooter)) {
            if (getListView().getFooterViewsCount() > 0) {
                getListView().removeFooterView(loadingFooter);
                getListView().removeFooterView(errorFooter);
            }
            // Added as selectable, unlike the loading footer, so the error row accepts touches
            // along with its retry button.
            getListView().addFooterView(errorFooter, null, true);
            currentFooter = errorFooter;
        }
    }

    protected void hideFooters() {
        if (errorFooter != null && loadingFooter != null && isAdded()) {
            if (getListView() != null && getListView().getFooterViewsCount() > 0) {
                getListView().removeFooterView(loadingFooter);
                getListView().removeFooterView(errorFooter);
            }
            // Clearing currentFooter lets either footer pass the duplicate checks above again.
            currentFooter = null;
        }
    }

    protected abstract void onPageLoaded();

    @Override
    public void onClick(View v) {
        if (v == errorButton) {
            // loadError is cleared so loadNextPage is no longer blocked, and the loading footer
            // then replaces the error footer.
            loadError = false;
            fetchPage();
            showLoadingFooter();
        }
    }

    protected abstract void fetchPage();

    protected void setupRefreshLayout(SwipeRefreshLayout refreshLayout) {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorSchemeResources(R.color.light, R.color.normal, R.color.dark_1, R.color.dark_2);
        }
    }

    /**
     * When showList is true, the list and textView are shown and progressLayout is hidden; when
     * false, all three are reversed. A null text keeps the view's current text.
     */
    protected void showMessage(String text, boolean showList, TextView textView, ViewGroup progressLayout) {
        getListView().setVisibility(showList ? View.VISIBLE : View.GONE);
        if (text != null) {
            textView.setText(text);
        }
        textView.setVisibility(showList ? View.VISIBLE : View.GONE);
        progressLayout.setVisibility(showList ? View.GONE : View.VISIBLE);
    }

    protected abstract void saveCurrentPage();

    protected abstract void restoreState();
}
