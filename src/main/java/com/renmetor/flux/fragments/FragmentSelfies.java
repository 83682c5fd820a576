/*
 * Paged list of selfies for one fixed section. fetchPage requests the next page over the network
 * when it can and otherwise just reads local rows. A matching EventQueryFinished advances
 * currentPage or ends a refresh, then restarts the loader. onLoadFinished works out how many rows
 * the last load added, shows the list or the empty view, and lets onPageLoaded decide hasMore. The
 * current page is kept in preferences, the floating button opens the selfie-sending screen, and a
 * tap opens the selfie's image and title.
 */
package com.renmetor.flux.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renmetor.flux.activities.ActivityDetailSelfie;
import com.renmetor.flux.activities.ActivityEnvoiSelfie;
import com.renmetor.flux.adapter.AdapterSelfie;
import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.rest.QueryFactory;
import com.renmetor.flux.rest.events.EventQueryFinished;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.flux.rest.queries.QueryGetSelfies;
import com.renmetor.flux.utils.NetworkUtils;
import com.renmetor.flux.utils.PreferencesUtilsSA;
import com.renmetor.sportsauvergne.R;

public class FragmentSelfies extends AbstractFragmentPaginationList {

    private ViewGroup progressContainer;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyView;
    private FloatingActionButton fab;

    /**
     * This is created by the first showCursor call and reused after that, and its count before a
     * swap gives the number of new rows.
     */
    private AdapterSelfie adapter;

    public static FragmentSelfies newInstance() {
        return new FragmentSelfies();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_selfies, container, false);

        progressContainer = (ViewGroup) v.findViewById(R.id.LinearLayout_ViewGroup_ProgressContainer);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.fragment_selfies_swiperefreshlayout);
        emptyView = (TextView) v.findViewById(R.id.fragment_selfies_textview_empty);
        fab = (FloatingActionButton) v.findViewById(R.id.fragment_selfies_fab_selfie);

        // The fragment handles both refresh and clicks. In onClick, the floating button is matched
        // first and other views go to the parent's handler.
        swipeRefresh.setOnRefreshListener(this);
        fab.setOnClickListener(this);
        setupRefreshLayout(swipeRefresh);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh start requests page data. A recreation only re-reads what is already stored,
        // without a network call.
        if (savedInstanceState == null) {
            fetchPage();
        } else {
            loadSelfies();
        }
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (isCreated()) {
            if (getListView() != null) {
                outState.putInt("current position", getListView().getFirstVisiblePosition());
            }
        }
    }

    @Override
    protected void fetchPage() {
        if (isCreated()) {
            // Offline, the stored rows are still shown through the loader. isLoading stays false
            // in that case, so a pull to refresh can still try.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                isLoading = true;
                showLoadingFooter();
                // For example, with pageSize 10 and currentPage 3 the request asks for 10 selfies
                // from offset 30.
                QueryFactory.getInstance().fetchSelfies(getActivity(), getString(R.string.uid_section_selfies), pageSize, currentPage * pageSize);
            } else {
                loadSelfies();
            }
        }
    }

    @Override
    protected void saveCurrentPage() {
        // FragmentSASplash resets this same key string to 0 through PreferencesUtils.
        PreferencesUtilsSA.saveIntPref(CFApplication.getInstance(), "current page selfies", currentPage);
    }

    @Override
    protected void restoreState() {
        // If nothing was stored, paging starts at 0.
        currentPage = PreferencesUtilsSA.getIntPref(CFApplication.getInstance(), "current page selfies", 0);
    }

    @Override
    protected void onPageLoaded() {
        // Paging stops only when the last load added no rows; a short page still allows another
        // fetch.
        if (itemCount == 0) {
            hasMore = false;
        } else {
            hasMore = true;
        }

        // The footers are left in place while a request is still running, and the error footer
        // until its retry clears loadError.
        if (!isLoading && !loadError) {
            getListView().post(new Runnable() {
                @Override
                public void run() {
                    hideFooters();
                }
            });
        }
    }

    /**
     * The empty view is shown only when a load has no rows and no error.
     */
    private void showEmpty() {
        if (isCreated()) {
            progressContainer.setVisibility(View.GONE);
            getListView().setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showList() {
        if (isCreated()) {
            progressContainer.setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Restarting makes the provider be queried again, so rows saved by the last request appear.
     */
    private void loadSelfies() {
        getLoaderManager().restartLoader(R.id.load_selfies, null, this);
    }

    private void showCursor(Cursor cursor) {
        if (isCreated()) {
            if (adapter == null) {
                showLoadingFooter();
                // The real display width is read from the window's default display and passed to
                // the adapter.
                final DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                adapter = new AdapterSelfie(getActivity(), cursor, metrics.widthPixels);
                setListAdapter(adapter);
                // A failed load keeps its error footer, with the retry button.
                if (loadError) {
                    showErrorFooter();
                } else {
                    hideFooters();
                }
            } else {
                adapter.swapCursor(cursor);
            }
            showList();
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * A refresh asks again for the first page, offset 0. The refreshing flag tells the event
     * handler not to advance currentPage. When offline or already loading, only the spinner is
     * stopped.
     */
    @Override
    public void onRefresh() {
        if (getActivity() != null
                && NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())
                && !isLoading) {
            QueryFactory.getInstance().fetchSelfies(getActivity().getApplicationContext(), getString(R.string.uid_section_selfies), pageSize, 0);
            refreshing = true;
        } else {
            isLoading = false;
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The activity starts only when newIntent returns an intent.
        if (v == fab) {
            final Intent intent = ActivityEnvoiSelfie.newIntent(getActivity());
            if (intent != null) {
                startActivity(intent);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onEventMainThread(EventsManager.Event event) {
        if (isCreated()) {
            if (event != null) {
                if (event instanceof EventQueryFinished) {
                    if (((EventQueryFinished) event).query instanceof QueryGetSelfies) {
                        // Results for other sections are ignored, so a photo query for another
                        // section cannot advance this list.
                        if (((QueryGetSelfies) ((EventQueryFinished) event).query).sectionId.equals(getString(R.string.uid_section_selfies))) {
                            final boolean loadError = !((EventQueryFinished) event).success;
                            // A failure stops the spinner, marks loadError and ends any refresh.
                            // The error footer stays until a later load clears loadError.
                            if (loadError) {
                                swipeRefresh.setRefreshing(false);
                                this.loadError = true;
                                // The failed refresh is over: a retry that succeeds advances
                                // the page.
                                refreshing = false;
                                showErrorFooter();
                            } else if (refreshing) {
                                // A pull-to-refresh result reloads page 0 and does not advance
                                // currentPage.
                                refreshing = false;
                            } else {
                                currentPage++;
                            }
                            // The loader is re-run after success and after failure alike, so
                            // stored rows stay visible alongside an error footer.
                            loadSelfies();
                        }
                    }
                }
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        // The selfie section uid is given as the selection string, and the rows come in
        // date_publication order.
        if (id == R.id.load_selfies) {
            loader = new CursorLoader(getActivity(),
                    CFContract.Article.buildSectionArticlePhotosUri(),
                    null,
                    getString(R.string.uid_section_selfies),
                    null,
                    "date_publication");
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int oldTotal = 0;
        if (loader.getId() == R.id.load_selfies) {
            if (data != null) {
                // The adapter count is read before the swap. For example, 40 rows now and 20
                // before gives an itemCount of 20.
                if (adapter != null) {
                    oldTotal = adapter.getCount();
                }
                // On page 0 every row counts as new, since there is nothing to subtract.
                if (currentPage == 0)
                    itemCount = data.getCount();
                else
                    itemCount = data.getCount() - oldTotal;

                // Clearing isLoading here lets onPageLoaded hide the footers, and lets the next
                // scroll or refresh request more.
                isLoading = false;

                // moveToFirst returns false when the cursor has no rows, which shows the empty
                // view, unless a request failed: then the list shows its error footer and retry.
                if (data.moveToFirst() || loadError) {
                    showCursor(data);
                } else {
                    showEmpty();
                }
                onPageLoaded();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * The tapped row's image_url and titre are passed to the detail screen. A row without either
     * column does nothing.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (adapter != null) {
            final Cursor cursor = (Cursor) adapter.getItem(position);
            final int urlIndex = cursor.getColumnIndex("image_url");
            final int titleIndex = cursor.getColumnIndex("titre");
            if (urlIndex != -1 && titleIndex != -1) {
                final String url = cursor.getString(urlIndex);
                final String title = cursor.getString(titleIndex);
                final Intent intent = ActivityDetailSelfie.newIntent(getActivity(), url, title);
                if (intent != null) {
                    startActivity(intent);
                }
            }
        }

    }


}
