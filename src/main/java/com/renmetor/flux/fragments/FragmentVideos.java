/*
 * Shows a grid of videos read from the local Video table and loads further pages from the network
 * as the user scrolls. loadData requests PAGE_SIZE videos at offset pageIndex*PAGE_SIZE. The
 * resulting EventQueryFinished either advances pageIndex and reloads the cursor, or shows an
 * error. onLoadFinished counts the rows the latest page added, hands the cursor to the adapter and
 * lets onPageLoaded decide whether more pages exist. pageIndex, isLoading, hasMore, itemCount,
 * loadError and PAGE_SIZE are shared with AbstractFragmentPagination.
 */
package com.renmetor.flux.fragments;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmetor.flux.adapter.AdapterVideos;
import com.renmetor.flux.adapter.CursorRecyclerAdapter;
import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.autoscrollloader.AutoLoadScrollRecyclerListener;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.rest.QueryFactory;
import com.renmetor.flux.rest.events.EventQueryFinished;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.flux.rest.queries.QueryGetVideos;
import com.renmetor.flux.utils.NetworkUtils;
import com.renmetor.flux.utils.PreferencesUtils;
import com.renmetor.flux.widget.SpacesItemDecoration;
import com.renmetor.sportsauvergne.R;

public class FragmentVideos extends AbstractFragmentPagination implements EventsManager.EventSubscriberMainThread {

    /**
     * Adds a 5 dp gap between grid items; created and added in onActivityCreated.
     */
    protected SpacesItemDecoration spacingDecoration;

    public static FragmentVideos newInstance() {
        return new FragmentVideos();
    }

    protected SwipeRefreshLayout swipeRefresh;
    protected RecyclerView recyclerView;
    private AdapterVideos videoAdapter;
    /**
     * First visible item position, restored from the bundle and applied to the next cursor that
     * arrives.
     */
    protected int scrollPosition;
    protected int columnCount;
    private TextView emptyView;
    private LinearLayout progressContainer;
    private FrameLayout footerContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventsManager.subscribeMainThread(this);
        // Landscape shows 3 columns and portrait 2; the count also sets the item width in
        // updateVideos.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnCount = 3;
        } else {
            columnCount = 2;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        progressContainer = (LinearLayout) view
                .findViewById(R.id.LinearLayout_ViewGroup_ProgressContainer);
        emptyView = (TextView) view.findViewById(R.id.fragment_videos_textivew_empty);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.fragment_videos_swiperefreshlayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_videos_recyclerview);
        footerContainer = (FrameLayout) view.findViewById(R.id.fragment_videos_framelayout_footer);
        // The fragment itself is the refresh listener, through the pagination superclass.
        swipeRefresh.setOnRefreshListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the position saved in onSaveInstanceState under the same key.
            scrollPosition = savedInstanceState.getInt("current_pos");
        }

        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), columnCount);
        recyclerView.setLayoutManager(mLayoutManager);

        // Converts 5 dp to pixels; at a density of 2.0 that is 10 px, and the cast truncates any
        // fraction.
        float dpToPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        spacingDecoration = new SpacesItemDecoration((int) dpToPx);
        recyclerView.addItemDecoration(spacingDecoration);

        if (savedInstanceState != null) {
            scrollPosition = savedInstanceState.getInt("current_pos");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stores the page reached under "current page videos" when the fragment is destroyed.
        PreferencesUtils.saveIntPref(CFApplication.getInstance(), "current page videos", pageIndex);
        EventsManager.unsubscribe(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // findFirstVisibleItemPosition gives -1 when nothing is visible; updateVideos only scrolls
        // for values above 0, so that case and position 0 are both ignored.
        outState.putInt("current_pos", ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
    }


    protected CursorRecyclerAdapter getVideoAdapter() {
        return videoAdapter;
    }

    private void showVideoList() {
        if (getActivity() != null) {
            progressContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showEmptyState() {
        if (getActivity() != null) {
            progressContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    protected void updateVideos(Cursor cursor) {
        if (getActivity() != null) {
            // The adapter is rebuilt when none exists yet or when the RecyclerView has none
            // attached, as after a new view.
            if (videoAdapter == null || recyclerView.getAdapter() == null) {
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // For example, 1080 px across 2 columns gives 540 px per item; integer division
                // drops any remainder.
                int itemWidth = metrics.widthPixels / columnCount;
                videoAdapter = new AdapterVideos(getActivity(), cursor, itemWidth);
                recyclerView.setAdapter(videoAdapter);
                // The adapter and the scroll listener are created once per view. Later cursors are
                // swapped in, so the listener is never added twice.
                recyclerView.addOnScrollListener(new AutoLoadScrollRecyclerListener(this));
            } else {
                videoAdapter.swapCursor(cursor);
            }
            // The saved position is applied once, then cleared so later cursors keep the user's
            // scroll.
            if (scrollPosition > 0) {
                recyclerView.getLayoutManager().scrollToPosition(scrollPosition);
                scrollPosition = 0;
            }

            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    protected void showLoadingFooter() {
        if (isCreated()) {
            removeFooters();
            // The loading footer may be null and is then skipped, leaving the footer area empty.
            if (loadingFooter != null) {
                footerContainer.addView(loadingFooter);
            }
        }
    }

    @Override
    protected void removeFooters() {
        if (isCreated()) {
            footerContainer.removeAllViews();
        }
    }

    @Override
    protected void displayErrorFooter() {
        if (isCreated()) {
            removeFooters();
            footerContainer.addView(errorFooter);
        }
    }

    @Override
    protected void onPageLoaded() {
        // itemCount holds the number of new rows. Fewer than PAGE_SIZE new rows means the last
        // page was reached.
        if (itemCount < PAGE_SIZE) {
            // For example, with a page size of 20, a page that adds 7 rows sets hasMore to false
            // and one that adds 20 keeps it true.
            hasMore = false;
        } else {
            hasMore = true;
        }

        if (!isLoading) {
            // Footer removal is posted to the view's queue rather than run inside the loader
            // callback.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    removeFooters();
                }
            });
        }
    }

    @Override
    protected void loadData() {
        if (getActivity() != null) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                showLoadingFooter();
                // The offset grows by one page per index: with a page size of 20, pageIndex 2
                // requests from 40.
                QueryFactory.getInstance().fetchVideos(getActivity(), PAGE_SIZE, pageIndex * PAGE_SIZE);
            } else {
                // Offline, loading is cleared, the stored rows are shown again and a network error
                // is displayed.
                isLoading = false;
                removeFooters();
                restoreData();
                showNetworkError();
            }
        }
    }

    @Override
    protected void restoreData() {
        // restartLoader forces a fresh query when the loader exists; initLoader creates it on
        // first use.
        if (getLoaderManager().getLoader(R.id.load_videos) != null) {
            getLoaderManager().restartLoader(R.id.load_videos, null, this);
        } else {
            getLoaderManager().initLoader(R.id.load_videos, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == R.id.load_videos) {
            return new CursorLoader(getActivity(),
                    CFContract.Video.contentUri, null, null, null,
                    "datePublication DESC");
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == R.id.load_videos) {
            if (data != null) {
                // Read before the adapter is given the new cursor, so it holds the count from the
                // previous page.
                int alreadyLoadedNb = getVideoAdapter() == null ? 0 : getVideoAdapter().getItemCount();
                if (pageIndex == 0) {
                    itemCount = data.getCount();
                } else {
                    // For example, an adapter already showing 20 rows and a new cursor of 35 rows
                    // gives an itemCount of 15.
                    itemCount = data.getCount() - alreadyLoadedNb;
                }
                isLoading = false;
                updateVideos(data);
                if (data.getCount() > 0) {
                    showVideoList();
                } else {
                    showEmptyState();
                }
                onPageLoaded();
            }else {
                // A null cursor shows the empty state without calling onPageLoaded or clearing
                // isLoading.
                updateVideos(null);
                showEmptyState();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // do nothing
    }

    @Override
    public void onEventMainThread(EventsManager.Event event) {
        // Events can arrive after the fragment has left its activity; they are dropped then.
        if (getActivity() == null || event == null) {
            return;
        }

        if (event instanceof EventQueryFinished) {
            EventQueryFinished eventNotification = (EventQueryFinished) event;

            if (eventNotification.query instanceof QueryGetVideos) {
                if (!eventNotification.success) {
                    // On failure the spinner stops and loadError is set. The empty state is shown
                    // when nothing is displayed yet, otherwise an error footer.
                    swipeRefresh.setRefreshing(false);
                    loadError = true;
                    if (getVideoAdapter() == null) {
                        showEmptyState();
                    } else {
                        displayErrorFooter();
                    }
                } else {
                    // pageIndex is raised before the reload, so onLoadFinished takes the non-zero
                    // branch and counts only the newly added rows.
                    pageIndex++;
                    restoreData();
                }
            }
        }
    }
}
