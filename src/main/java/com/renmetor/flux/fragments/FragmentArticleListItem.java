/*
 * Shows a paged list of articles for one page of sections, fed by content-provider loaders and
 * refreshed by network fetches whose results arrive as events. A fetch from requestArticles or
 * onRefresh sends a QueryGetArticles. onEventMainThread matches the result by section ids, moves
 * paging on and restarts the page's loader. onLoadFinished then chains loaders: the articles, or
 * for page uid 1 an ordered uid list turned into a per-uid query, go to articleCursor, the second
 * table is loaded, and the two cursors are merged and given to the adapter. Pages other than uid 1
 * also run a breaking-news ticker in a TextSwitcher from its own loader, and currentPage is kept
 * in preferences for page uids 1, 3, 4 and 5.
 */
package com.renmetor.flux.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.renmetor.flux.activities.ActivityArticleDetail;
import com.renmetor.flux.activities.ActivityGestionSections;
import com.renmetor.flux.activities.ActivityListeBreakingNews;
import com.renmetor.flux.activities.ActivitySearch;
import com.renmetor.flux.adapter.AdapterArticles;
import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.provider.AsyncTaskQuery;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.rest.QueryFactory;
import com.renmetor.flux.rest.events.EventLoadPub;
import com.renmetor.flux.rest.events.EventNewSections;
import com.renmetor.flux.rest.events.EventQueryFinished;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.flux.rest.queries.QueryGetArticles;
import com.renmetor.flux.rest.queries.QueryGetBreakingNews;
import com.renmetor.flux.utils.MergeCursorArticlesUtils;
import com.renmetor.flux.utils.NetworkUtils;
import com.renmetor.flux.utils.PreferencesUtils;
import com.renmetor.sportsauvergne.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentArticleListItem extends AbstractFragmentArticleList {
    private static final String TAG = FragmentArticleListItem.class.getSimpleName();

    /**
     * Parsed from the UID_PAGE argument in onCreate; stays 0 when that argument is absent. The
     * value 1 switches loaders, ticker and menu behaviour throughout.
     */
    protected long pageUid;

    /**
     * Read back from saved state, and recomputed from the ticker's visibility each time state is
     * saved.
     */
    private boolean breakingNewsVisible;

    protected ViewGroup progressContainer;
    private SwipeRefreshLayout swipeRefreshLayout;
    protected TextView emptyView;

    // true until the first page has been loaded
    private boolean firstLoad = true;
    /**
     * Built on the first showArticles call; after that only its cursor is swapped.
     */
    protected AdapterArticles adapter;

    // The current activated item position.
    private int activatedPosition = ListView.INVALID_POSITION;

    /**
     * Value handed to the adapter and to showPopup; it comes from query results, EventLoadPub or
     * saved state.
     */
    protected String oasPub;
    /**
     * True exactly when pageUid is 1; fixed once in onCreate.
     */
    protected boolean isAlaUnePage;

    /**
     * uidPage must be a decimal long string, since onCreate parses it with Long.parseLong, which
     * throws NumberFormatException otherwise. uids_Sections keys every query, preference lookup
     * and event match, and nbSections picks the options menu.
     */
    public static FragmentArticleListItem newInstance(String uidPage, String uids_Sections, int pos, int nbSections) {

        final FragmentArticleListItem fragment = new FragmentArticleListItem();
        final Bundle args = new Bundle();
        args.putString("UID_PAGE", uidPage);
        args.putInt("POS_PAGE", pos);
        args.putString("UIDS_SECTIONS_SELECTED", uids_Sections);
        args.putInt("nb_sections", nbSections);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().getString("UID_PAGE") != null) {
            pageUid = Long.parseLong(getArguments().getString("UID_PAGE"));
        }

        setHasOptionsMenu(showsOptionsMenu());
        // Must come after the parse above, or pageUid would still be 0 and the flag would be
        // false.
        isAlaUnePage = (pageUid == 1L);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View viewGroup = inflater.inflate(R.layout.list_content_detail, container, false);
        textSwitcher = (TextSwitcher) viewGroup.findViewById(R.id.viewswitcher_breaking_news);

        progressContainer = (ViewGroup) viewGroup.findViewById(R.id.LinearLayout_ViewGroup_ProgressContainer);
        swipeRefreshLayout = (SwipeRefreshLayout) viewGroup.findViewById(R.id.ListContent_SwipeRefreshLayout1);
        emptyView = (TextView) viewGroup.findViewById(R.id.ListContent_empty_TextView);
        this.container = (FrameLayout) viewGroup.findViewById(R.id.framelayout_pub_bottom);

        setupRefreshLayout(swipeRefreshLayout);

        return viewGroup;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restores the checked row here, after the view exists, because activateItem needs the
        // list view.
        if (savedInstanceState != null && savedInstanceState.containsKey("activated_position")) {
            activateItem(savedInstanceState.getInt("activated_position"));
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {

            final String uids_sections = getArguments().getString("UIDS_SECTIONS_SELECTED");

            // After recreation the ticker is read from the local loader only, with no network
            // call. On a fresh start it is fetched when online, and the finished event restarts
            // the loader; offline it is read locally at once.
            if (savedInstanceState != null) {
                breakingNewsVisible = savedInstanceState.getBoolean("bn_visible");
                oasPub = savedInstanceState.getString("oas_pub");
                if (hasBreakingNews()) {
                    getLoaderManager().initLoader(R.id.load_breaking_news, null, this);
                }
            } else if (hasBreakingNews()) {
                if (NetworkUtils.isConnected(getActivity().getApplicationContext())) {
                    // load breaking news
                    QueryFactory.getInstance().fetchBreakingNews(getActivity().getApplicationContext(), uids_sections, pageSize, 0);
                } else {
                    getLoaderManager().initLoader(R.id.load_breaking_news, null, this);
                }
            }

            // Runs on every activity creation, including recreation, so for non-stale cases the
            // list is always refetched from page 0.
            loadPageArticles();
            getListView().setEmptyView(emptyView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // uids holds the breaking-news ids. With more than one, message 1 on animationHandler
        // starts the rotation; with exactly one, that item is shown directly.
        if (uids.size() > 0 && hasBreakingNews()) {
            if (uids.size() > 1) {
                // animate
                animationHandler.sendEmptyMessage(1);
            } else {
                // display first bn
                displayArticle();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The article loader destroyed is chosen by pageUid, matching the id used to start it.
        getLoaderManager().destroyLoader(R.id.load_breaking_news);
        if (pageUid == 1L) {
            getLoaderManager().destroyLoader(R.id.load_articles_a_la_une);
        } else {
            getLoaderManager().destroyLoader(R.id.loader_articles);
        }

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        if (showsOptionsMenu()) {
            // Missing arguments count as 0 sections. Zero sections or one section gives the
            // home-page menu, and more than one gives the main menu.
            int nbSections = getArguments() != null ? getArguments().getInt("nb_sections") : 0;
            if (nbSections <= 1) {
                menuInflater.inflate(R.menu.menu_home_page, menu);
            } else {
                menuInflater.inflate(R.menu.menu_main, menu);
            }
        }

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean handled;

        if (item.getItemId() == R.id.menu_actionbar_sections) {
            int pos = 0;
            if (getArguments() != null) {
                pos = getArguments().getInt("POS_PAGE");
            }
            // POS_PAGE defaults to 0 without arguments, and a null intent is simply not started.
            final Intent intent = ActivityGestionSections.newIntent(getActivity(), pageUid, "", pos);
            if (intent != null) {
                startActivity(intent);
            }
            handled = true;
        } else if (item.getItemId() == R.id.menu_actionbar_search) {
            final String uid_page = Long.toString(pageUid);
            ActivitySearch.start(getActivity(), uid_page, "");
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The guard matters because textSwitcher and the list view are read below.
        if (isCreated()) {
            outState.putInt("activated_position", activatedPosition);
            // Visibility is taken at save time, so a ticker hidden after a failed fetch stays
            // hidden on restore.
            breakingNewsVisible = textSwitcher.getVisibility() == View.VISIBLE;
            outState.putBoolean("bn_visible", breakingNewsVisible);
            outState.putBoolean("first_load", firstLoad);
            if (getListView() != null) {
                outState.putInt("current position", getListView().getFirstVisiblePosition());
            }
            outState.putString("oas_pub", oasPub);
        }
    }

    // allows subclasses to override ability to display breaking news
    protected boolean hasBreakingNews() {
        // Page uid 1 never shows a ticker, so its breaking-news fetch and loader are both skipped.
        return pageUid != 1L;
    }

    // allows subclasses to override ability to display options menu
    protected boolean showsOptionsMenu() {
        return true;
    }

    /**
     * On page uid 1, local data is shown by restarting its loader when the cache is not stale or
     * the device is offline. The staleness key is uids_sections with "0" appended, so "12-15" is
     * checked as "12-150". Every other case, including all pages other than uid 1, deletes this
     * section set's MiseEnForme rows, resets currentPage to 0, saves it and fetches the first
     * page.
     */
    private void loadPageArticles() {
        final Context context = CFApplication.getInstance();
        String uids_sections = getArguments().getString("UIDS_SECTIONS_SELECTED");

        if (isAlaUnePage && (!PreferencesUtils.isStale(context, uids_sections + 0) || !NetworkUtils.isConnected(context))) {
            if (pageUid == 1L) {
                getLoaderManager().restartLoader(R.id.load_articles_a_la_une, null, this);
            } else {
                getLoaderManager().restartLoader(R.id.loader_articles, null, this);
            }
        } else {
            // delete previous articles of this page
            AsyncTaskQuery asyncTaskQuery = new AsyncTaskQuery(context.getContentResolver());
            String[] params = new String[]{uids_sections};
            asyncTaskQuery.startDelete(0, null, CFContract.MiseEnForme.contentUri, "uids_sections=?", params);

            currentPage = 0;
            saveCurrentPage();
            // load articles
            requestArticles();
        }
    }

    /**
     * Only page uids "1", "3", "4" and "5" have a stored index, defaulting to 0. Any other uid
     * leaves currentPage as it is. The keys must match saveCurrentPage.
     */
    @Override
    protected void restoreState() {

        String uid = getArguments().getString("UID_PAGE");

        if (uid != null) {
            if (uid.equals("1")) {
                currentPage = PreferencesUtils.getIntPref(CFApplication.getInstance(), "current page a la une", 0);
            } else if (uid.equals("3")) {
                currentPage = PreferencesUtils.getIntPref(CFApplication.getInstance(), "current page departements ou pays", 0);
            } else if (uid.equals("4")) {
                currentPage = PreferencesUtils.getIntPref(CFApplication.getInstance(), "current page france monde", 0);
            } else if (uid.equals("5")) {
                currentPage = PreferencesUtils.getIntPref(CFApplication.getInstance(), "current page sports", 0);
            }
        }
    }

    /**
     * Writes currentPage under the same per-page keys that restoreState reads; other page uids are
     * not stored.
     */
    @Override
    protected void saveCurrentPage() {
        if (getArguments() != null) {
            String uid = getArguments().getString("UID_PAGE");

            if (uid != null) {
                if (uid.equals("1")) {
                    PreferencesUtils.saveIntPref(CFApplication.getInstance(), "current page a la une", currentPage);
                } else if (uid.equals("3")) {
                    PreferencesUtils.saveIntPref(CFApplication.getInstance(), "current page departements ou pays", currentPage);
                } else if (uid.equals("4")) {
                    PreferencesUtils.saveIntPref(CFApplication.getInstance(), "current page france monde", currentPage);
                } else if (uid.equals("5")) {
                    PreferencesUtils.saveIntPref(CFApplication.getInstance(), "current page sports", currentPage);
                }
            }
        }
    }

    /**
     * Does nothing for a detached fragment or a null or closed cursor. The first call sizes the
     * adapter by the screen width in pixels, and later calls only swap its cursor.
     */
    protected void showArticles(Cursor cursor) {
        if (getActivity() == null || cursor == null || cursor.isClosed())
            return;

        showMessage(getString(R.string.no_data), true, emptyView, progressContainer);

        if (adapter != null) {
            adapter.swapCursor(cursor);
        } else {
            showLoadingFooter();
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            adapter = new AdapterArticles(getActivity().getApplicationContext(), cursor, isAlaUnePage, width, oasPub);

            setListAdapter(adapter);
            hideFooters();
        }
        // A pending scrollPosition is applied once and then reset to 0, so later cursor swaps do
        // not jump the list.
        if (scrollPosition != 0) {
            getListView().setSelection(scrollPosition);
            scrollPosition = 0;
        }
    }


    /**
     * Called only with a non-empty page-1 cursor. It collapses consecutive duplicate uids only, so
     * rows 7, 7, 9, 7 give "7, 9, 7". The joined string becomes the selection for
     * load_articles_for_uids. For any other pageUid the list stays empty and an empty string is
     * passed.
     */
    private void loadArticlesForUids(Cursor cursor) {
        long previousuid = 0;
        List<Long> uidsArticles = new ArrayList<Long>();

        if (pageUid == 1) {
            final int columnIndexUid = cursor.getColumnIndex("uid");

            cursor.moveToFirst();
            previousuid = cursor.getLong(columnIndexUid);
            uidsArticles.add(previousuid);
            // The loop starts again at row 0, but that row equals previousuid, so it is not added
            // twice.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                final long uid = cursor.getLong(columnIndexUid);

                if (previousuid != uid) {
                    uidsArticles.add(uid);
                    previousuid = uid;
                }

            }
        }


        StringBuilder stringBuilder = new StringBuilder();

        // Joins with ", " between entries and adds no separator after the last one.
        if (uidsArticles.size() > 0) {
            for (int i = 0; i < uidsArticles.size() - 1; i++) {
                stringBuilder.append(Long.toString(uidsArticles.get(i))).append(", ");
            }
            stringBuilder.append(Long.toString(uidsArticles.get(uidsArticles.size() - 1)));
        }

        final Bundle extras = new Bundle();
        extras.putString("uids_articles", stringBuilder.toString());
        getLoaderManager().restartLoader(R.id.load_articles_for_uids, extras, this);
    }


    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        String nom_rubrique;
        if (adapter != null) {
            nom_rubrique = adapter.getSectionTitle(position);
        } else {
            nom_rubrique = "";
        }

        String uids_sections = getArguments().getString("UIDS_SECTIONS_SELECTED");
        ActivityArticleDetail.start(getActivity(), pageUid, position, uids_sections, 0L, nom_rubrique);
    }

    /**
     * INVALID_POSITION unchecks the previously activated row. Any other position checks the new
     * row and records it.
     */
    private void activateItem(final int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(activatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        activatedPosition = position;
    }

    /**
     * Events are ignored until isCreated. Article results count only when their sectionId equals
     * this fragment's UIDS_SECTIONS_SELECTED, so results for other section sets are skipped.
     */
    @Override
    public void onEventMainThread(EventsManager.Event event) {
        if (isCreated()) {
            if (event != null && event instanceof EventQueryFinished) {
                final EventQueryFinished eventQueryFinished = (EventQueryFinished) event;
                if (eventQueryFinished.query instanceof QueryGetArticles) {
                    if (((QueryGetArticles) eventQueryFinished.query).sectionId.equals(getArguments().getString("UIDS_SECTIONS_SELECTED"))) {
                        boolean errorOccurred = false;
                        // Count from this response; onPageLoaded compares it with pageSize to
                        // decide hasMore.
                        itemCount = eventQueryFinished.resultCount;
                        isLoading = false;

                        if (!eventQueryFinished.success) {
                            errorOccurred = true;
                        }

                        // A failure shows the error footer; loadError stays set until its retry.
                        if (errorOccurred) {
                            loadError = true;
                            // display the error at the bottom of the list
                            if (getListView() != null && getListView().getAdapter() != null) {
                                showErrorFooter();
                            }
                        } else {
                            // A refresh reloads page 0 and must not move paging on. An ordinary
                            // success moves currentPage from 2 to 3, so the next fetch starts at 3
                            // * pageSize.
                            if (refreshing) {
                                refreshing = false;
                            } else {
                                currentPage++;
                            }

                            if (firstLoad) {
                                firstLoad = false;
                            }
                        }
                        // Restarted after both success and failure, so the list reflects whatever
                        // the database now holds.
                        if (pageUid == 1L) {
                            getLoaderManager().restartLoader(R.id.load_articles_a_la_une, null, this);
                        } else {
                            getLoaderManager().restartLoader(R.id.loader_articles, null, this);
                        }
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        // A changed oasPage is always passed to updateOasPage. It becomes oasPub
                        // and is shown as a popup only while this page is current in the pager, as
                        // set by EventLoadPub.
                        if (!TextUtils.isEmpty(((QueryGetArticles) eventQueryFinished.query).oasPage)) {

                            if (TextUtils.isEmpty(oasPub) || !oasPub.equals(((QueryGetArticles) eventQueryFinished.query).oasPage)) {
                                updateOasPage(Long.toString(pageUid), ((QueryGetArticles) eventQueryFinished.query).oasPage);
                                if (isCurrentPageInViewPager) {
                                    oasPub = ((QueryGetArticles) eventQueryFinished.query).oasPage;
                                    showPopup(oasPub);
                                }
                            }
                        }

                    }
                } else if (eventQueryFinished.query instanceof QueryGetBreakingNews && hasBreakingNews()) {
                    // On failure the ticker is hidden only when it has no titles yet; titles
                    // already shown stay.
                    if (!eventQueryFinished.success) {
                        // hide the breaking news when there is nothing to show
                        if (articleTitles.size() == 0 && sectionTitles.size() == 0) {
                            if (textSwitcher != null) {
                                textSwitcher.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        final QueryGetBreakingNews queryGetBreakingNews = (QueryGetBreakingNews) eventQueryFinished.query;
                        // check sections are the same as for this fragment
                        final String uids_sections = getArguments().getString("UIDS_SECTIONS_SELECTED");
                        if (uids_sections != null && uids_sections.equals(queryGetBreakingNews.sectionId)) {
                            // update display with new data
                            getLoaderManager().restartLoader(R.id.load_breaking_news, null, this);
                        }
                    }
                }
            } else if (event instanceof EventLoadPub) {
                // Marks whether this fragment's page is current. The matching fragment keeps its
                // existing oasPub when the event carries an empty one, then shows the popup.
                final long uid = ((EventLoadPub) event).pageUid;

                if (pageUid == uid) {
                    isCurrentPageInViewPager = true;
                    if (!TextUtils.isEmpty(((EventLoadPub) event).oasPub)) {
                        oasPub = ((EventLoadPub) event).oasPub;
                    }
                    showPopup(oasPub);
                } else {
                    isCurrentPageInViewPager = false;
                }
            } else if (event instanceof EventNewSections) {
                // Paging restarts from 0 with the progress view shown. Unlike loadPageArticles, no
                // local rows are deleted first.
                if (pageUid == ((EventNewSections) event).uid) {
                    // reload articles for the new sections of this page
                    progressContainer.setVisibility(View.VISIBLE);
                    currentPage = 0;
                    requestArticles();
                }
            }
        }
    }

    /**
     * UIDS_SECTIONS_SELECTED, with '-' replaced by ',' (so "12-15" becomes "12,15"), is passed as
     * the selection string, and selectionArgs holds pageUid. Returns null for an unknown id, and
     * for the breaking-news id on page uid 1.
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {

        CursorLoader loader = null;
        String uids_sections = "";
        if (!TextUtils.isEmpty(getArguments().getString("UIDS_SECTIONS_SELECTED"))) {
            uids_sections = getArguments().getString("UIDS_SECTIONS_SELECTED").replace("-", ",");
        }
        String[] selectionArgs = new String[]{Long.toString(pageUid)};

        if (id == R.id.loader_articles) {
            final Context context = getActivity().getApplicationContext();
            final Uri uri = CFContract.Article.buildSectionArticleUri();
            loader = new CursorLoader(context, uri, null, uids_sections, selectionArgs, "date_publication");
        } else if (id == R.id.load_breaking_news && hasBreakingNews()) {
            final Context context = getActivity().getApplicationContext();
            final Uri uri = CFContract.Article.buildBreakingNewsUri();
            loader = new CursorLoader(context, uri, null, null, selectionArgs, null);
        } else if (id == R.id.load_articles_a_la_une) {
            final Uri uri = CFContract.Article.buildALaUneUri();
            loader = new CursorLoader(getActivity().getApplicationContext(), uri, null, uids_sections, null, null);
        } else if (id == R.id.load_articles_for_uids) {
            final Uri uri = CFContract.Article.buildUidsArticlesUri();
            // args must be non-null for this id; loadArticlesForUids always supplies the
            // uids_articles extra.
            String uids = args.getString("uids_articles");
            loader = new CursorLoader(getActivity().getApplicationContext(), uri, null, uids, null, null);
        } else if (id == R.id.loader_articles_pr) {

            final Context context = getActivity().getApplicationContext();
            final Uri uri = CFContract.PubliReportage.buildSectionUri();
            loader = new CursorLoader(context, uri, null, uids_sections, selectionArgs, "date_publication");
        }

        return loader;
    }

    /**
     * Loader chain: the loader_articles or load_articles_for_uids result is stored as
     * articleCursor and starts loader_articles_pr. That result is merged with articleCursor and
     * displayed. load_articles_a_la_une feeds loadArticlesForUids, and load_breaking_news fills
     * the ticker.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (isCreated()) {
            if (loader.getId() == R.id.loader_articles_pr) {
                // Merged with the articleCursor kept from the previous step of the chain.
                pageCursor = cursor;
                Cursor mergedCursor = MergeCursorArticlesUtils.mergeArticleCursors(articleCursor, pageCursor);
                // if not empty, display
                if (mergedCursor.moveToFirst()) {
                    // More rows than last time means a requested page has landed, so loading ends;
                    // for example, rows grow from 20 to 40.
                    if (rowCount < mergedCursor.getCount()) {
                        isLoading = false;
                    }
                    rowCount = mergedCursor.getCount();
                    // On the first load, itemCount takes the local row count, so onPageLoaded
                    // judges hasMore from it. For example, 12 rows with a pageSize of 20 ends
                    // paging.
                    if (firstLoad) {
                        itemCount = rowCount;
                    }
                    showArticles(mergedCursor);
                    onPageLoaded();
                } else {
                    //no data
                    if (NetworkUtils.isConnected(getActivity())) {

                        // An empty first load falls back to the network unless its request
                        // failed; later empty results, or offline, show the no-data message.
                        if (!firstLoad || loadError) {
                            showMessage(getString(R.string.no_data), true, emptyView, progressContainer);
                        } else {
                            requestArticles();
                        }


                    } else {
                        showMessage(getString(R.string.no_data), true, emptyView, progressContainer);
                    }
                }
            } else if (loader.getId() == R.id.loader_articles || loader.getId() == R.id.load_articles_for_uids) {
                // A null or closed cursor shows the no-data message and does not start the second
                // loader.
                if (cursor != null && !cursor.isClosed()) {
                    articleCursor = cursor;
                    // also load articles from other table
                    getLoaderManager().restartLoader(R.id.loader_articles_pr, null, this);
                } else {
                    showMessage(getString(R.string.no_data), true, emptyView, progressContainer);
                }
            } else if (loader.getId() == R.id.load_breaking_news && hasBreakingNews()) {
                // Only the first non-empty result fills the ticker; once uids has entries, later
                // reloads leave it alone.
                if (cursor != null && cursor.moveToFirst() && uids.size() == 0) {
                    // display bns
                    loadArticles(cursor);
                    textSwitcher.setVisibility(View.VISIBLE);
                } else if (uids.size() == 0) {
                    if (textSwitcher != null) {
                        textSwitcher.setVisibility(View.GONE);
                    }
                }
            } else if (loader.getId() == R.id.load_articles_a_la_une) {

                // A non-empty list is turned into the uid query; an empty one triggers a fetch
                // when online, unless a request has just failed.
                if (cursor != null && cursor.moveToFirst()) {
                    loadArticlesForUids(cursor);

                } else {
                    if (NetworkUtils.isConnected(getActivity()) && !loadError) {
                        requestArticles();
                    } else {
                        showMessage(getString(R.string.no_data), true, emptyView, progressContainer);
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor the loader is about to release.
        if (adapter != null)
            adapter.swapCursor(null);
    }

    @Override
    public void onRefresh() {
        // Offline, detached, or with a fetch already running, only the spinner stops, and
        // isLoading is also cleared. Otherwise page 0 is refetched, and refreshing stops the
        // finished event from advancing currentPage.
        if (getActivity() == null || !NetworkUtils.isConnected(getActivity().getApplicationContext()) || isLoading) {
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
        } else {
            String uids_sections = getArguments().getString("UIDS_SECTIONS_SELECTED");
            QueryFactory.getInstance().fetchArticles(getActivity().getApplicationContext(), uids_sections, pageSize, 0);
            refreshing = true;
        }
    }

    /**
     * The offset is currentPage * pageSize, so page 2 with a size of 20 starts at 40. Offline,
     * nothing happens: isLoading is not set and no footer is shown.
     */
    private void requestArticles() {

        final Context context = getActivity().getApplicationContext();
        final String uids_sections = getArguments().getString("UIDS_SECTIONS_SELECTED");

        if (getArguments() != null && NetworkUtils.isConnected(getActivity())) {
            isLoading = true;
            showLoadingFooter();
            QueryFactory.getInstance().fetchArticles(context, uids_sections, pageSize, currentPage * pageSize);

        }

    }


    @Override
    protected void fetchPage() {
        requestArticles();
    }

    @Override
    protected void onPageLoaded() {
        // no more pages when the last load returned fewer items than a page
        if (itemCount < pageSize) {
            hasMore = false;
        } else {
            hasMore = true;
        }

        // Hiding the footers is posted to the list so it runs after the work already queued there.
        // The error footer stays until its retry clears loadError.
        if (!isLoading && !loadError) {
            // remove footer

            getListView().post(new Runnable() {

                @Override
                public void run() {
                    hideFooters();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Removing message 1 stops the ticker rotation before the list opens at currentIndex.
        if (v == textSwitcher) {
            // open the breaking news list
            animationHandler.removeMessages(1);
            ActivityListeBreakingNews.start(getActivity(), uids, currentIndex);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void displayArticle() {
        // Both title lists need an entry at currentIndex. For section "Rugby", characters 0 to 5
        // are bold, and the rest, including " : ", is italic.
        if (articleTitles.size() > currentIndex && sectionTitles.size() > currentIndex) {
            String articleTitle = articleTitles.get(currentIndex);
            String sectionTitle = sectionTitles.get(currentIndex);

            Spannable text = new SpannableString(sectionTitle + " : " + articleTitle);
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, sectionTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new StyleSpan(Typeface.ITALIC), sectionTitle.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textSwitcher.setText(text);
        }
    }
}
