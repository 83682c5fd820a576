/*
 * Shows a paginated list of breaking-news articles for one set of section uids, read from a
 * content provider through a CursorLoader. Online, fetchPage or onRefresh sends a request through
 * QueryFactory. The EventQueryFinished for these sections then advances currentPage (a refresh
 * does not) and starts the loader. onLoadFinished works out itemCount, binds the cursor or shows
 * the empty text, and lets onPageLoaded set hasMore. Offline, the loader alone shows the stored
 * rows. The inherited flags isLoading, loadError and refreshing are shared by the event handler,
 * the loader callbacks and the footer logic. EventLoadPub events for the same sections show an ad
 * popup and record whether this page is the current one.
 */
package com.renmetor.flux.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renmetor.flux.activities.ActivitySADetail;
import com.renmetor.flux.adapter.AdapterArticlesSA;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.rest.QueryFactory;
import com.renmetor.flux.rest.events.EventLoadPub;
import com.renmetor.flux.rest.events.EventQueryFinished;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.flux.rest.queries.QueryGetBreakingNews;
import com.renmetor.flux.utils.NetworkUtils;
import com.renmetor.sportsauvergne.R;

public class FragmentBreakingNews extends AbstractFragmentPaginationList {

    /* ****************************************************************************** */
    /* CONSTANTES *****************************************************************************************/
    /* ****************************************************************************** */

    private static final String TAG = FragmentBreakingNews.class.getSimpleName();

    /* ****************************************************************************** */
    /* ATTRIBUTS **********************************************************************************/
    /* ****************************************************************************** */

    private long pageUid;
    /**
     * Section uids joined with '-'. The same string is the fetch parameter, is compared whole
     * against finished queries and pub events, and becomes the loader's selection.
     */
    private String sectionUids;
    /**
     * Created from the first bound cursor and kept; later loads only swap its cursor. Null
     * therefore means nothing has been bound yet, which the failure path uses to decide whether to
     * start the loader.
     */
    private AdapterArticlesSA adapter;
    /**
     * Ad label from the last matching EventLoadPub. It reaches the adapter only when the adapter
     * is first built in bindCursor.
     */
    private String pubLabel;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyView;
    private ViewGroup progressContainer;
    /**
     * List position to restore after recreation; 0 means none. bindCursor applies it once and
     * resets it to 0, so later reloads keep the user's scroll.
     */
    private int scrollToPosition;

    /* ****************************************************************************** */
    /* CONSTRUCTEURS ******************************************************************************/
    /* ****************************************************************************** */

    public static FragmentBreakingNews newInstance(long uid, String sections, int color) {
        // The keys "uid_page", "uids_sections" and "arg_color" are read back in onCreate and
        // onListItemClick, so both sides must change together.
        FragmentBreakingNews mFragment = new FragmentBreakingNews();
        Bundle args = new Bundle();
        args.putLong("uid_page", uid);
        args.putString("uids_sections", sections);
        args.putInt("arg_color", color);
        mFragment.setArguments(args);
        return mFragment;
    }

    /* ****************************************************************************** */
    /* METHODES FRAGMENT **************************************************************************/
    /* ****************************************************************************** */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, pageUid stays 0 and sectionUids stays null.
        if (getArguments() != null) {
            pageUid = getArguments().getLong("uid_page");
            sectionUids = getArguments().getString("uids_sections");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_breaking_news, container, false);

        progressContainer = (ViewGroup) view.findViewById(R.id.LinearLayout_ViewGroup_ProgressContainer);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.fragment_breakingnews_swiperefreshlayout);
        emptyView = (TextView) view.findViewById(R.id.fragment_breakingnews_textview_empty);

        setupRefreshLayout(swipeRefresh);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fresh start asks the network for the current page. After recreation the loader is
        // reattached instead, so the rows already stored show without a new request.
        if (savedInstanceState == null) {
            fetchPage();
        } else {
            // The position saved in onSaveInstanceState is read back by the base class.
            scrollToPosition = scrollPosition;
            initLoader();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Tears down the loader, and with it the cursor it delivered, when the fragment itself is
        // destroyed.
        getLoaderManager().destroyLoader(R.id.load_breaking_news);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list exists only once the view is created, so the position is saved only then.
        if (isCreated()) {
            outState.putInt("current position", getListView().getFirstVisiblePosition());
        }
    }

    @Override
    protected void fetchPage() {


        // The request starts at currentPage * pageSize: with pageSize 20 and currentPage 2 it asks
        // for 20 items from offset 40. Offline, the loader shows what is already stored so the
        // list still fills.
        if (isCreated()) {

            if (NetworkUtils.isConnected(getActivity().getApplicationContext())) {

                QueryFactory.getInstance().fetchBreakingNews(getActivity().getApplicationContext(), sectionUids, pageSize, currentPage * pageSize);

            } else {
                initLoader();
            }
        }
    }

    /**
     * Loading is driven by fetchPage and the query-finished event, so there is nothing to do
     * here.
     */
    @Override
    protected void saveCurrentPage() {
    }

    @Override
    protected void restoreState() {

        // Resets pagination so the next fetch asks for offset 0.
        currentPage = 0;
    }

    @Override
    protected void onPageLoaded() {

        // A page shorter than pageSize is taken as the last one. With pageSize 20, 12 new rows set
        // hasMore to false; exactly 20 keep it true, so a final full page leads to one more
        // request that returns nothing.
        if (itemCount < pageSize) {
            hasMore = false;
        } else {
            hasMore = true;
        }

        // The error footer stays until its retry clears loadError.
        if (!isLoading && !loadError) {
            // Posted to the list's queue, so the footers are hidden after the work already queued
            // on the main thread, including the bind just done.
            getListView().post(new Runnable() {
                @Override
                public void run() {
                    hideFooters();
                }
            });
        }
    }

    /* ****************************************************************************** */
    /* METHODES PRIVEES ***************************************************************************/
    /* ****************************************************************************** */

    private void initLoader() {

        if (isCreated()) {
            // The loader id is fixed, so an existing loader is reused and its current cursor
            // delivered again rather than a second loader being created.
            getLoaderManager().initLoader(R.id.load_breaking_news, null, this);
        }
    }

    private void bindCursor(Cursor pCursor) {

        // A null cursor or a view that is gone leaves the screen untouched.
        if (isCreated() && pCursor != null) {

            if (adapter != null) {
                adapter.swapCursor(pCursor);
            } else {

                // The loading footer is shown while the adapter is attached, then replaced just
                // below by either the error footer or no footer.
                showLoadingFooter();

                // Define the column width from the screen width
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // The column width is the full screen width in pixels, for example 1080 on a
                // screen 1080 pixels wide.
                int columnWidth = metrics.widthPixels;


                // The adapter gets true only for pageUid 1. Any other uid, including 0 when no
                // arguments were given, passes false.
                boolean isFirstPage = (pageUid == 1);
                adapter = new AdapterArticlesSA(getActivity().getApplicationContext(), pCursor, isFirstPage, columnWidth, pubLabel);

                setListAdapter(adapter);
                // A failed load keeps its error footer, with the retry button.
                if (loadError) {
                    showErrorFooter();
                } else {
                    hideFooters();
                }
            }

            // Set the scroll position
            if (scrollToPosition != 0) {
                getListView().setSelection(scrollToPosition);
                scrollToPosition = 0;
            }

            // Each bind ends the swipe spinner, whether the rows followed a network response or an
            // offline load.
            swipeRefresh.setRefreshing(false);

            showContent();
        }
    }

    /**
     * The three show methods toggle the same three views, so exactly one of progress, list and
     * empty text is visible afterwards.
     */
    private void showEmptyState() {

        if (isCreated()) {
            progressContainer.setVisibility(View.GONE);
            getListView().setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showLoading() {

        if (isCreated()) {
            progressContainer.setVisibility(View.VISIBLE);
            getListView().setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showContent() {

        if (isCreated()) {
            progressContainer.setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /* ****************************************************************************** */
    /* EVENTBUS ***********************************************************************************/
    /* ****************************************************************************** */

    @Override
    public void onEventMainThread(EventsManager.Event event) {

        if (event != null) {

            if (event instanceof EventQueryFinished) {
                // Detect the query to handle it for the current fragment
                EventQueryFinished queryFinished = (EventQueryFinished) event;
                // Other query types finishing on the bus are ignored.
                if (queryFinished.query instanceof QueryGetBreakingNews) {
                    QueryGetBreakingNews q = (QueryGetBreakingNews) queryFinished.query;
                    // Several instances can share the bus, so only a query whose sectionId equals
                    // this fragment's uid string is handled. The match is on the whole string, so
                    // "3-7" and "7-3" differ.
                    if (sectionUids != null && sectionUids.equals(q.sectionId)) {
                        boolean success = ((EventQueryFinished) event).success;
                        if (!success) {

                            swipeRefresh.setRefreshing(false);
                            loadError = true;
                            // The failed refresh is over: a retry that succeeds advances the page.
                            refreshing = false;
                            showErrorFooter();
                            // The progress of a first load or a refresh gives way to the list
                            // and its error footer. A first load binds the stored rows under it.
                            showContent();
                            if (adapter == null) {
                                initLoader();
                            }
                        } else {
                            // The page is advanced before the loader starts, so the next
                            // fetchPage requests the following offset. A refresh reloads
                            // page 0 and does not advance it.
                            if (refreshing) {
                                refreshing = false;
                            } else {
                                currentPage++;
                            }
                            initLoader();
                        }
                    }
                }
            } else if (event instanceof EventLoadPub) {

                String sectionId = ((EventLoadPub) event).sectionUids;
                // A matching event that names this page marks it current and shows the popup. Any
                // other EventLoadPub, including one for these sections with isCurrentPage false,
                // clears the flag.
                if (sectionUids.equals(sectionId) && ((EventLoadPub) event).isCurrentPage) {

                    // Save state
                    isCurrentPageInViewPager = true;

                    // Load the pub
                    pubLabel = ((EventLoadPub) event).oasPub;
                    // The label is also kept in pubLabel so an adapter created later receives it.
                    showPopup(pubLabel);

                } else {
                    // Notify if the current page is not in viewpager anymore
                    isCurrentPageInViewPager = false;
                }
            }
        }
    }

    /* ****************************************************************************** */
    /* LOADERCALLBACKS ****************************************************************************/
    /* ****************************************************************************** */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Any loader id other than R.id.load_breaking_news yields null.
        Loader<Cursor> loader = null;

        // Choix en fonction de l'id du loader
        switch (id) {
            case R.id.load_breaking_news:

                // The uids use '-' as separator: "3-7-12" becomes "3,7,12" and the clause
                // "IN(3,7,12)". How the selection and its arguments are used is up to the provider
                // behind buildBreakingNewsSaUri.
                String inClause = "IN(" + sectionUids.replace("-", ",") + ")";
                // The arguments go in this order: the page uid as a decimal string, then the IN
                // clause.
                String[] selectionArgs = new String[]{Long.toString(pageUid), inClause};

                Uri uri = CFContract.Article.buildBreakingNewsSaUri();
                // The selection text is the comma form of the uids, for example "3,7,12". No
                // projection or sort order is given, so the provider's defaults apply.
                loader = new CursorLoader(getActivity()
                        .getApplicationContext(),
                        uri,
                        null,
                        sectionUids.replace("-", ","),
                        selectionArgs,
                        null);
                break;
            default:
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Only a non-null result for this loader, while the view exists, is handled.
        if (isCreated() && loader.getId() == R.id.load_breaking_news && data != null) {

            // Detection si l'adapter contient déjà des éléments
            int countBefore = adapter == null ? 0 : adapter.getCount();

            // Received item count
            if (currentPage == 0) {
                // On page 0 every row counts as new. Later pages count only rows beyond those
                // already in the adapter: with 40 rows bound and 55 delivered, itemCount is 15.
                itemCount = data.getCount();
            } else {
                itemCount = data.getCount() - countBefore;
            }

            // Cleared before onPageLoaded so that it posts the footer hide.
            isLoading = false;

            // After a failed request even an empty result is bound, so that the error footer
            // and its retry show.
            if (data.moveToFirst() || loadError) {
                // bindCursor runs with rows, or with none after an error. With no rows and no
                // error, the empty text replaces the list and the progress.
                bindCursor(data);
            } else {
                showEmptyState();
            }

            // Runs in the empty case too. An itemCount of 0 is below any positive pageSize, so
            // hasMore becomes false.
            onPageLoaded();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Remove all the data from the adapter
        if (adapter != null) {
            // Drops the old cursor from the adapter when the loader is torn down, so the list no
            // longer reads it.
            adapter.swapCursor(null);
        }
    }

    /* ****************************************************************************** */
    /* CALLBACKS **********************************************************************************/
    /* ****************************************************************************** */

    @Override
    public void onRefresh() {

        // The progress shows at once and hides the list. bindCursor, or the failure event through
        // showContent, brings the list back.
        showLoading();

        if (NetworkUtils.isConnected(getActivity().getApplicationContext())) {

            // A refresh always asks for offset 0. Setting refreshing makes the success event
            // reload without advancing currentPage.
            QueryFactory.getInstance().fetchBreakingNews(getActivity().getApplicationContext(), sectionUids, pageSize, 0);
            refreshing = true;

        } else {
            // Offline, the stored rows are shown instead, and bindCursor then stops the spinner.
            initLoader();
        }
    }

    /* ****************************************************************************** */
    /* LISTENERS **********************************************************************************/
    /* ****************************************************************************** */

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // An empty title is passed when no adapter has been bound yet.
        String sectionTitle = "";
        if (adapter != null) {
            sectionTitle = adapter.getSectionTitle(position);
        }

        int color;
        if (getArguments() != null) {
            // Uses the colour given to newInstance; without arguments, the colorPrimary resource
            // is used.
            color = getArguments().getInt("arg_color");
        } else {
            color = getResources().getColor(R.color.colorPrimary);
        }

        // Opens the detail screen at the clicked list position, with this page uid and these
        // section uids. The other arguments are constants.
        ActivitySADetail.start(getActivity(),
                pageUid,
                position,
                this.sectionUids,
                0L,
                sectionTitle,
                true,
                color);
    }
}
