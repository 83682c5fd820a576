/*
 * Shows the article list for one commune, keyed by a five-digit insee code, with a rotating
 * breaking-news banner and an ad page taken from the first query result. Network requests go
 * through QueryFactory, and their results come back as events in onEventMainThread. That handler
 * updates the paging state and restarts the local loaders, so the list is drawn from the content
 * provider and never straight from a query result. The articles loader finishes first and then
 * starts the sponsored-content loader; that second cursor is merged with the first before
 * showCursor displays it. A separate loader reads the commune row once, for tracking, for the
 * banner prefix and for the name passed to the detail screen.
 */
package com.renmetor.flux.fragments;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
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

import com.renmetor.flux.activities.ActivityArticlesCommunesDetail;
import com.renmetor.flux.activities.ActivityListArticlesCommunes;
import com.renmetor.flux.activities.ActivityListeBreakingNews;
import com.renmetor.flux.activities.ActivitySearch;
import com.renmetor.flux.adapter.AdapterArticles;
import com.renmetor.flux.model.Article;
import com.renmetor.flux.model.Commune;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.rest.QueryFactory;
import com.renmetor.flux.rest.events.EventLoadPub;
import com.renmetor.flux.rest.events.EventQueryFinished;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.flux.rest.queries.QueryGetArticlesCommunes;
import com.renmetor.flux.rest.queries.QueryGetBreakingNewsCommunes;
import com.renmetor.flux.utils.MergeCursorArticlesUtils;
import com.renmetor.flux.utils.NetworkUtils;
import com.renmetor.flux.utils.TagHelper;
import com.renmetor.sportsauvergne.R;

import java.util.List;

public class FragmentListArticlesCommunes extends AbstractFragmentArticleList {
    private static final String TAG = FragmentListArticlesCommunes.class.getSimpleName();

    private ViewGroup  progressContainer;
    private TextView               emptyView;
    private SwipeRefreshLayout     swipeRefreshLayout;
    /**
     * Ad page from the first successful articles query for this commune, taken only outside the
     * pager; it is given to the adapter when the adapter is built and to the detail screen on item
     * clicks.
     */
    private String                 oasPage;
    /**
     * Row read by the load_communes loader; it stays null until then, so displayArticle draws
     * nothing and item clicks pass an empty name.
     */
    private Commune                commune;

    /**
     * Zero-padded code set in onCreate; it is the section id for network queries, the argument of
     * every loader and the value that incoming events are compared against.
     */
    private       String inseeCode;


    /**
     * The code stored here is raw and is reformatted in onCreate; the pager flag decides later
     * whether this fragment takes the ad page.
     */
    public static FragmentListArticlesCommunes newInstance(String inseeCode, String nameCommune, boolean inListeCommunesPager) {
        FragmentListArticlesCommunes fragment = new FragmentListArticlesCommunes();

        Bundle args = new Bundle();
        args.putString("code_insee", inseeCode);
        args.putString("nom de la commune", nameCommune);
        args.putBoolean("is_in_view_pager", inListeCommunesPager);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for onEventMainThread, which receives every query result this fragment reacts
        // to.
        EventsManager.subscribeMainThread(this);

        setHasOptionsMenu(true);

        if (getArguments() != null) {
            // Normalizes the code to five digits, for example "3185" becomes "03185", so it
            // matches codes formatted the same way in EventLoadPub; Long.parseLong throws
            // NumberFormatException on a null or non-numeric argument.
            inseeCode = String.format("%05d", Long.parseLong(getArguments().
                                                  getString("code_insee")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.list_articles_communes, container, false);
        progressContainer = (ViewGroup) view.findViewById(R.id.LinearLayout_ViewGroup_ProgressContainer);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ListContent_SwipeRefreshLayout1);
        emptyView = (TextView) view.findViewById(R.id.ListContent_empty_TextView);

        setupRefreshLayout(swipeRefreshLayout);

        container = (FrameLayout) view.findViewById(R.id.framelayout_pub_bottom);
        textSwitcher = (TextSwitcher) view.findViewById(R.id.viewswitcher_breaking_news);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list shows emptyView while its adapter has no rows.
        getListView().setEmptyView(emptyView);


        // Start the query if it has not been already.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            onRefresh();
            QueryFactory.getInstance().fetchBreakingNewsCommunes(getActivity(), inseeCode);
        } else {
            getLoaderManager().restartLoader(R.id.loader_articles_communes, null, this);
            textSwitcher.setVisibility(View.GONE);
        }

        if (getArguments() != null) {
            setActionBarTitle(getArguments().getString("nom de la commune"));
        }
        // initLoader keeps an existing loader and its result instead of querying again.
        getLoaderManager().initLoader(R.id.load_communes, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The first visible row is saved here, but restoreState in this class is empty, so nothing
        // here reads it back.
        outState.putInt("current position",
                        getListView().getFirstVisiblePosition());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home_page, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        if (item.getItemId() == R.id.menu_actionbar_search) {
            // The search is scoped to this commune through its padded code.
            ActivitySearch.start(getActivity(), "2", inseeCode);
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;

    }

    @Override
    protected void fetchPage() {
        fetchArticles();
    }

    @Override
    protected void saveCurrentPage() {
    }

    @Override
    protected void restoreState() {
    }

    @Override
    protected void onPageLoaded() {
        // A page shorter than pageSize marks the end: with pageSize 20, itemCount 12 sets hasMore
        // false, while exactly 20 keeps it true even if the next page turns out empty.
        if (itemCount < pageSize) {
            hasMore = false;
        } else {
            hasMore = true;
        }
        // Posted to the list's message queue, so the footers are hidden after the current callback
        // returns.
        getListView().post(new Runnable() {
            @Override
            public void run() {
                hideFooters();

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == textSwitcher) {
            // Opens the breaking-news pager at the item the banner is showing.
            ActivityListeBreakingNews.start(getActivity(), uids, currentIndex);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onEventMainThread(EventsManager.Event e) {
        // Events that arrive while the fragment is detached are dropped, since loaders and views
        // need the activity.
        if (getActivity() != null) {
            if (e != null && e instanceof EventQueryFinished) {
                EventQueryFinished event = (EventQueryFinished) e;
                // Only results whose section id equals this commune's code are handled, so other
                // commune fragments subscribed at the same time ignore them.
                if (((EventQueryFinished) e).query instanceof QueryGetArticlesCommunes
                        && inseeCode.equals(((QueryGetArticlesCommunes) event.query).sectionId)) {
                    itemCount = event.resultCount;


                    // The loadError flag shows the error footer once; a later failure while it is
                    // still set changes nothing here.
                    if (!event.success && !loadError) {
                        loadError = true;
                        isLoading = false;
                        showErrorFooter();
                    } else if (event.success) {
                        // While the swipe indicator is spinning, neither the page counter nor the
                        // refresh flag changes. Otherwise a load-more success advances
                        // currentPage, which moves the next offset, and a refresh success only
                        // clears refreshing, because a refresh restarts from offset 0.
                        if (!swipeRefreshLayout.isRefreshing()) {
                            if (!refreshing) {
                                currentPage++;
                            } else {
                                refreshing = false;
                            }
                            QueryGetArticlesCommunes query = (QueryGetArticlesCommunes) event.query;
                            // The ad page is taken only for this commune, only outside the pager,
                            // and only the first time (oasPage still empty).
                            if (query.oasPage != null && inseeCode.equals(query.sectionId) && getArguments() != null) {
                                if (!getArguments().getBoolean("is_in_view_pager") && TextUtils.isEmpty(oasPage)) {
                                    oasPage = query.oasPage;

                                    updateOasPage(query.sectionId, oasPage);
                                    showPopup(oasPage);
                                }
                            }

                        }
                    }
                    // Restarted on success and on failure alike, so the list shows whatever the
                    // provider now holds, cached rows included.
                    getLoaderManager().
                            restartLoader(R.id.loader_articles_communes, null, this);
                } else if (event.query instanceof QueryGetBreakingNewsCommunes) {
                    if (event.success) {
                        QueryGetBreakingNewsCommunes query = (QueryGetBreakingNewsCommunes) event.query;
                        if (query.getArticles() != null && query.getArticles().articles != null && query.getArticles().articles.size() > 0) {
                            loadBreakingNews(query.getArticles().articles);
                        } else {
                            textSwitcher.setVisibility(View.GONE);
                        }
                    } else {
                        // After a failed breaking-news query the banner stays visible only if it
                        // already has titles to rotate.
                        if (articleTitles.size() == 0) {
                            textSwitcher.setVisibility(View.GONE);
                        } else {
                            textSwitcher.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } else if (e instanceof EventLoadPub) {
                // The numeric code is padded as in onCreate, for example 3185 becomes "03185",
                // before the string comparison.
                String inseeCodePub = String.format("%05d", ((EventLoadPub) e).codeInsee);
                if (inseeCode.equals(inseeCodePub)) {
                    loadBreakingNews(((EventLoadPub) e).articles);

                }
            }
        }

    }

    private void fetchArticles() {
        if (inseeCode != null) {

            // The offset skips the pages already loaded: currentPage 2 with pageSize 20 asks for
            // rows from 40.
            QueryFactory.getInstance().fetchCommunesArticles(getActivity(), inseeCode, pageSize, currentPage * pageSize);
        }
    }

    @Override
    public void onRefresh() {
        if (NetworkUtils.isNetworkAvailable(getActivity()) && getArguments() != null) {

            // A refresh always starts at offset 0; the refreshing flag tells the event handler not
            // to advance currentPage.
            QueryFactory.getInstance().fetchCommunesArticles(getActivity(), inseeCode, pageSize, 0);
            refreshing = true;
        } else {
            // Without network, or without arguments, the spinner and footers are cleared so the
            // screen does not stay in a loading state.
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            hideFooters();
        }
    }

    /**
     * *************************************
     * LOADER CALL BACKS
     ***************************************
     */
    private AdapterArticles adapter;


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // An unknown loader id returns null.
        CursorLoader cursorLoader = null;
        // Every loader takes the padded code as its only selection argument.
        String[] inseeCodeName = new String[]{inseeCode};
        if (id == R.id.loader_articles_communes) {
            // The articles query passes the code itself as the selection string, with the same
            // code as its argument.
            cursorLoader = new CursorLoader(getActivity().getApplicationContext(),
                                            CFContract.Commune.buildArticleUri(),
                                            null,
                                            inseeCode,
                                            inseeCodeName,
                                            null);
        } else if (id == R.id.load_communes) {
            cursorLoader = new CursorLoader(getActivity(),
                                            CFContract.Commune.contentUri,
                                            null,
                                            "insee=?",
                                            inseeCodeName,
                                            null);
        } else if (id == R.id.load_breaking_news) {
            cursorLoader = new CursorLoader(getActivity().getApplicationContext(),
                                            CFContract.Article.buildBreakingNewsCommuneUri(),
                                            null,
                                            null,
                                            inseeCodeName,
                                            null
            );
        } else if (id == R.id.loader_articles_pr) {
            // Sponsored content for the commune, ordered by date_publication.
            cursorLoader = new CursorLoader(getActivity().getApplicationContext(),
                                            CFContract.PubliReportage.buildCommuneUri(),
                                            null,
                                            inseeCode,
                                            inseeCodeName,
                                            "date_publication");
        }


        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results that arrive before the fragment is created are ignored.
        if (isCreated()) {
            if (loader.getId() == R.id.loader_articles_communes) {
                // The article cursor is only stored at this point; the sponsored loader is chained
                // here because the merge below needs both cursors, in this order.
                articleCursor = data;
                getLoaderManager().
                        restartLoader(R.id.loader_articles_pr, null, this);
            } else if (loader.getId() == R.id.load_communes) {
                if (data != null) {
                    if (data.moveToFirst()) {
                        commune = Commune.getFromCursor(data);
                        TagHelper.trackCommunePage(commune);
                    }
                }
                // Destroyed after the first result, so the commune row is read once and later
                // provider changes do not run it again.
                getLoaderManager().destroyLoader(R.id.load_communes);
            } else if (loader.getId() == R.id.load_breaking_news) {
                if (data != null) {
                    if (data.moveToFirst()) {
                        loadArticles(data);
                        textSwitcher.setVisibility(View.VISIBLE);
                    } else {
                        textSwitcher.setVisibility(View.GONE);
                    }
                } else {
                    textSwitcher.setVisibility(View.GONE);
                }
                // Destroyed after one result, so each loadBreakingNews call runs one fresh query
                // through restartLoader.
                getLoaderManager().destroyLoader(R.id.load_breaking_news);
            } else if (loader.getId() == R.id.loader_articles_pr) {
                pageCursor = data;
                // If the merge yields null, the list keeps its previous content, but the progress
                // view is still hidden.
                Cursor cursor = MergeCursorArticlesUtils.mergeArticleCursors(articleCursor, pageCursor);
                if (cursor != null) {
                    rowCount = cursor.getCount();
                    showCursor(cursor);
                    isLoading = false;
                    // onPageLoaded runs only when online, so while offline hasMore keeps its
                    // previous value.
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        onPageLoaded();
                    }
                }
                progressContainer.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the cursor from the adapter when the loader is reset.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    /**
     * **************************************
     * PRIVATE METHODS
     ******************************************
     */
    private void setActionBarTitle(String nameCommune) {
        // The title is set only when the host is ActivityListArticlesCommunes and has an action
        // bar; any other host keeps its own title.
        if (nameCommune != null &&
                (getActivity() != null) &&
                (getActivity() instanceof ActivityListArticlesCommunes) &&
                (((ActivityListArticlesCommunes) getActivity()).getSupportActionBar() != null)) {
            ((ActivityListArticlesCommunes) getActivity()).getSupportActionBar().setTitle(nameCommune);
        }
    }


    private void showCursor(Cursor cursor) {
        if (isCreated()) {
            // The adapter is built once, on the first cursor. Later cursors are swapped in, and
            // oasPage reaches the adapter only at creation.
            if (adapter != null) {
                adapter.swapCursor(cursor);
            } else {
                showLoadingFooter();
                // The screen width in pixels is passed to the adapter when it is built.
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int width = displaymetrics.widthPixels;
                adapter = new AdapterArticles(getActivity(), cursor, false, width, oasPage);
                setListAdapter(adapter);
                hideFooters();
            }
            // The saved scroll position is applied once and then cleared, so later cursor swaps do
            // not jump back to it.
            if (scrollPosition != 0) {
                getListView().setSelection(scrollPosition);
                scrollPosition = 0;
            }
            // Once rows are shown, the empty view, progress view and swipe spinner are all turned
            // off.
            emptyView.setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void loadBreakingNews(List<Article> articles) {
        if (getActivity() != null) {
            StringBuilder builder = new StringBuilder();
            // Joins the uids with ", " and no trailing separator, for example uids 12, 34 and 56
            // give "12, 34, 56"; the list must be non-empty, because get(size - 1) would then be
            // get(-1).
            for (int i = 0; i < articles.size() - 1; i++) {
                builder.append(articles.get(i).uid).append(", ");
            }
            builder.append(articles.get(articles.size() - 1).uid);
            Bundle args = new Bundle();
            args.putString("uids_breaking_news",
                           builder.toString());
            // restartLoader replaces any earlier banner query with one for the new set.
            getLoaderManager().restartLoader(R.id.load_breaking_news, args, this);
        }
    }

    @Override
    public void displayArticle() {
        if (commune != null) {
            // currentIndex selects the title the banner is showing.
            String text = articleTitles.get(currentIndex);
            String nameCommune = commune.nom;
            Spannable spannable = new SpannableString(nameCommune + " : " + text);
            // The commune name is bold and the rest, from " : " onward, is italic; for "Vichy"
            // (length 5), bold covers 0 to 5 and italic covers 5 to the end.
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, nameCommune.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.ITALIC), nameCommune.length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textSwitcher.setText(spannable);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (inseeCode != null) {
            // The name stays empty until the commune row has loaded.
            String nameCommune = "";
            if (commune != null) {
                nameCommune = commune.nom;
            }
            // Passes the list position along with the padded code; the detail screen runs the same
            // queries, so the position points to the same article there.
            ActivityArticlesCommunesDetail.start(getActivity(), position, inseeCode, oasPage, nameCommune);
        }
    }
}
