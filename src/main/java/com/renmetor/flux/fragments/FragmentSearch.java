/*
 * Paged article search. A submitted query resets paging and calls fetchPage, which asks
 * QueryFactory for one page at offset currentPage * pageSize. The matching EventQueryFinished,
 * received only between onStart and onStop, appends the result uids to articleUids and restarts
 * loader_articles, whose selection lists every collected uid. onLoadFinished then hands the cursor
 * to showCursor. A second loader reads the page title, which is only used to tag searches, and the
 * query, uids and list position survive recreation through the saved state.
 */
package com.renmetor.flux.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renmetor.flux.activities.ActivitySearchDetail;
import com.renmetor.flux.adapter.AdapterArticles;
import com.renmetor.flux.model.Article;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.rest.QueryFactory;
import com.renmetor.flux.rest.events.EventQueryFinished;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.flux.rest.queries.QueryGetArticleSearch;
import com.renmetor.flux.utils.TagHelper;
import com.renmetor.sportsauvergne.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragmentSearch extends AbstractFragmentPaginationList implements SearchView.OnQueryTextListener {

    /**
     * This is null until onCreateOptionsMenu has run setupSearchView, which is why other code
     * checks it or guards with isCreated.
     */
    private SearchView searchView;
    private TextView emptyView;
    /**
     * Set from a voice search intent, from saved state or from a submit. When setupSearchView
     * finds it non-empty, it resubmits it.
     */
    protected String query;
    protected LinearLayout progressContainer;
    /**
     * Holds the uids of every page received, in arrival order. A new submit clears it, and it is
     * passed with the tapped position to the detail activity.
     */
    protected List<Long> articleUids = new ArrayList<>();

    // Stats
    private String pageTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The parent's returned view is ignored; the view returned here is the inflated search
        // layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.search, container, false);

        progressContainer = (LinearLayout) v.findViewById(R.id.LinearLayout_ViewGroup_ProgressContainer);
        // This assigns the inherited container field, which onStop empties.
        this.container = (FrameLayout) v.findViewById(R.id.framelayout_pub_bottom);
        emptyView = (TextView) v.findViewById(android.R.id.empty);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // For the system search action, the query comes from the "query" extra. Saved state, read
        // next, replaces it when present.
        if (getActivity().getIntent() != null) {
            if (getActivity().getIntent().getAction() != null
                    && getActivity().getIntent().getAction().equals("com.google.android.gms.actions.SEARCH_ACTION")) {
                query = getActivity().getIntent().getStringExtra("query");
            }
        }

        // On recreation, the uids restored from the bundle let loader_articles rebuild the list
        // from stored articles without a new network request.
        if (savedInstanceState != null) {
            scrollPosition = savedInstanceState.getInt("current position");
            query = savedInstanceState.getString("search");
            articleUids = (List<Long>) savedInstanceState.getSerializable("uids");

            if (articleUids != null) {
                getLoaderManager().restartLoader(R.id.loader_articles, null, this);
            }
        }

        // Load the page title to use it as a stats tag
        if (getArguments() != null && getArguments().getString("UID_PAGE") != null) {
            // The page title loads asynchronously, so searches submitted before it arrives are
            // tagged with an empty title.
            getLoaderManager().restartLoader(R.id.loader_page, null, this);
        }

        // If the menu already exists the query is shown without submitting. Otherwise
        // setupSearchView shows it and submits it when it builds the view.
        if (searchView != null) {
            if (query != null) {
                searchView.setQuery(query, false);
            }
        }
        showPopup(getString(R.string.oas_page_divers));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribing here and unsubscribing in onStop means results that arrive while the
        // fragment is stopped are never handled.
        EventsManager.subscribeMainThread(this);
        // Progress and empty text stay hidden until a submit or a loader result changes them.
        progressContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    protected void setEmptyText(String text) {
        emptyView.setText(text);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventsManager.unsubscribe(this);
        if (container != null) {
            container.removeAllViews();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This becomes scrollPosition after recreation, and showCursor applies it once.
        outState.putInt("current position", getListView().getFirstVisiblePosition());
        outState.putString("search", query);
        // articleUids starts as an ArrayList, which is Serializable, so the cast holds.
        outState.putSerializable("uids", (Serializable) articleUids);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        // setupSearchView must run before any query is resubmitted, because it both creates
        // searchView and attaches this fragment as its listener.
        setupSearchView(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Besides starting page 0, a submit tags the search with the page title, using an empty title
     * when loader_page has not finished.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {
        // perform the query
        query = newText;
        searchView.clearFocus();
        // A new submit starts again at page 0, with no error, and drops the previous uids before
        // the first request goes out.
        currentPage = 0;
        // Clearing loadError matters because the event handler shows the error footer only on a
        // change from no error to error.
        loadError = false;
        progressContainer.setVisibility(View.VISIBLE);
        articleUids.clear();
        // The results come back later through onEventMainThread, not from this call.
        fetchPage();

        // Tag search action
        TagHelper.trackSearch(pageTitle==null?"":pageTitle, query);

        return true;
    }

    /**
     * Returning false leaves typing to SearchView's default handling; nothing is fetched until
     * submit.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * With no arguments, nothing is requested. The offset counts whole pages, so with pageSize 20
     * and currentPage 2 the request starts at offset 40.
     */
    @Override
    protected void fetchPage() {
        if (getArguments() != null) {
            String uidPage = getArguments().getString("UID_PAGE");
            String uidsSections = getArguments().getString("UIDS_SECTIONS_SELECTED");
            // Blank strings are sent as null, the same as absent ones.
            if (uidsSections != null && uidsSections.trim().length() == 0) {
                uidsSections = null;
            }
            if (uidPage != null && uidPage.trim().length() == 0) {
                uidPage = null;
            }
            // Before this call, the page and section strings have been reduced to either non-blank
            // text or null.
            QueryFactory.getInstance().searchArticles(getActivity(), query, uidPage, uidsSections, pageSize, currentPage * pageSize);
        }
    }

    /**
     * Search paging is never written to preferences, so each session starts at page 0.
     */
    @Override
    protected void saveCurrentPage() {}

    @Override
    protected void restoreState() {}

    /**
     * itemCount holds the resultCount of the last query.
     */
    @Override
    protected void onPageLoaded() {
        // A short page ends paging: with pageSize 20, a result of 12 sets hasMore to false, while
        // exactly 20 allows one more fetch that may come back empty.
        if (itemCount < pageSize) {
            hasMore = false;
        } else {
            hasMore = true;
        }
        // Posting the call defers hiding the footers until the list view runs the queued task on
        // the UI thread.
        getListView().post(new Runnable() {
            @Override
            public void run() {
                hideFooters();
            }
        });
    }

    @Override
    public void onEventMainThread(EventsManager.Event event) {
        if (event != null) {
            if (event instanceof EventQueryFinished) {
                EventQueryFinished queryFinished = (EventQueryFinished) event;
                if (queryFinished.query instanceof QueryGetArticleSearch) {
                    // This is written before the success check, so a failed query also replaces
                    // itemCount.
                    itemCount = queryFinished.resultCount;
                    boolean loadError = !queryFinished.success;
                    // Only the first failure shows the error footer and clears isLoading. A
                    // success advances currentPage by one page, so the next fetchPage asks for the
                    // following offset.
                    if (loadError && !this.loadError) {
                        this.loadError = true;
                        isLoading = false;
                        showErrorFooter();
                    } else if (!loadError) {
                        currentPage++;
                        onPageLoaded();
                    }

                    // The uids are appended whatever the outcome, so they add up across pages in
                    // the order the pages arrive.
                    for (Article article : ((QueryGetArticleSearch) queryFinished.query).getArticles()) {
                        articleUids.add(article.uid);
                    }

                    // A restart, rather than initLoader, makes the selection get rebuilt from the
                    // enlarged uid list.
                    getLoaderManager().restartLoader(R.id.loader_articles, null, this);
                }
            }
        }
    }

    public void clearSearchFocus() {
        if (isCreated()) {
            searchView.clearFocus();
        }
    }

    /**
     * It builds the expanded SearchView from the menu item. Collapsing the view calls back on the
     * activity, so closing the search field leaves the screen.
     */
    private void setupSearchView(Menu menu) {
        if (getActivity() != null) {
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            MenuItem item = menu.findItem(R.id.menu_actionbar_searchview);
            searchView = (SearchView) MenuItemCompat.getActionView(item);
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setIconified(false);
            searchView.setQueryHint(getString(R.string.recherche));
            searchView.setOnQueryTextListener(this);

            // The action view is expanded as soon as the menu is built, so the search field is
            // open from the start.
            MenuItemCompat.expandActionView(item);
            MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    getActivity().onBackPressed();
                    return true;
                }
            });

            // Passing true submits the text, which runs onQueryTextSubmit through the listener set
            // above and restarts the search at page 0.
            if (!TextUtils.isEmpty(query)) {
                searchView.setQuery(query, true);
            }
        }
    }

    /**
     * The first cursor creates the adapter with the screen width in pixels, and later cursors are
     * swapped into it. The empty text is set only when the resulting list has no rows.
     */
    protected void showCursor(Cursor cursor) {
        if (isCreated()) {
            if (getListAdapter() == null) {
                showLoadingFooter();
                final DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
                setListAdapter(new AdapterArticles(getActivity(), cursor, false, metrics.widthPixels, ""));
                hideFooters();
            } else {
                ((AdapterArticles) getListAdapter()).swapCursor(cursor);
            }
            // A saved position is applied once and then cleared, so later pages do not jump back
            // to it.
            if (scrollPosition != 0) {
                getListView().setSelection(scrollPosition);
                scrollPosition = 0;
            }
            if (getListAdapter().getCount() == 0) {
                setEmptyText(getString(R.string.no_data_found));
            }
            progressContainer.setVisibility(View.GONE);
        }
    }

    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        long uidPage = 0;
        // A missing or empty UID_PAGE becomes 0. Any other non-numeric text makes Long.parseLong
        // throw NumberFormatException.
        if (getArguments().getString("UID_PAGE") != null && ! getArguments().getString("UID_PAGE").equals("")) {
            uidPage = Long.parseLong(getArguments().getString("UID_PAGE"));
        }
        String uidsSections = getArguments().getString("UIDS_SECTIONS_SELECTED");
        ActivitySearchDetail.start(getActivity(), position, articleUids, uidPage, uidsSections, query);

    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        // This reads the page row whose uid equals the UID_PAGE argument. Its title is used only
        // for tagging.
        if (id == R.id.loader_page) {
            loader = new CursorLoader(getActivity(),
                    CFContract.Page.contentUri,
                    null,
                    "uid=?",
                    new String[]{getArguments().getString("UID_PAGE")},
                    null);
        } else if (id == R.id.loader_articles) {
            // The selection is the bare comma-separated uid list, for example [5, 9, 12] gives "5,
            // 9, 12". With no uids it stays null.
            String selection = null;
            if (articleUids != null && articleUids.size() > 0) {
                StringBuilder builder = new StringBuilder();
                // Every uid but the last gets a trailing separator, and the last is appended
                // alone, so no trailing comma is left.
                for (int i = 0; i < articleUids.size() - 1; i++) {
                    builder.append(articleUids.get(i)).append(", ");
                }
                builder.append(articleUids.get(articleUids.size() - 1));
                selection = builder.toString();
            }

            // The rows are ordered by date_publication, newest first.
            loader = new CursorLoader(getActivity().getApplicationContext(),
                    CFContract.Article.buildSectionUri(),
                    null,
                    selection,
                    null,
                    "date_publication DESC");
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the first row is read. If there are no rows or no "titre" column, pageTitle keeps
        // its earlier value.
        if (loader.getId() == R.id.loader_page) {
            if (data != null && data.moveToFirst()) {
                final int columnIndex = data.getColumnIndex("titre");
                if (columnIndex != -1) {
                    pageTitle = data.getString(columnIndex);
                }
            }
        } else if (loader.getId() == R.id.loader_articles) {
            if (data != null) {
                // rowCount is the total row count across all loaded pages.
                rowCount = data.getCount();
                // isLoading is cleared here, when local rows arrive, rather than when the network
                // event comes in.
                isLoading = false;
                showCursor(data);
                // A failed page keeps its error footer, with the retry button, shown in place of
                // the empty text even when no result has come yet.
                if (loadError) {
                    showErrorFooter();
                    getListView().setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Pull to refresh does nothing on this screen.
     */
    @Override
    public void onRefresh() {}
}
