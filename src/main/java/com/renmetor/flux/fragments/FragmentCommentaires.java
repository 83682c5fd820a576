/*
 * Lists the comments of the article given by the "uid_article" argument, newest first, read from
 * the comment content URI through a CursorLoader. Online, each page or refresh first goes through
 * loadComments to QueryFactory. The EventQueryFinished for this article sets itemCount from the
 * server's resultCount, advances currentPage unless a swipe refresh is running, and restarts the
 * loader. onLoadFinished binds the rows and, when online, lets onPageLoaded set hasMore. Offline,
 * the loader is restarted directly. Events are received only between onStart and onStop. A
 * floating button opens the new-comment screen and hides or shows as the list scrolls.
 */
package com.renmetor.flux.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renmetor.flux.activities.ActivityNouveauCommentaire;
import com.renmetor.flux.adapter.AdapterCommentaires;
import com.renmetor.flux.listener.ScrollViewListener;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.rest.QueryFactory;
import com.renmetor.flux.rest.events.EventQueryFinished;
import com.renmetor.flux.rest.queries.QueryGetCommentaires;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.flux.utils.AnimationUtils;
import com.renmetor.flux.utils.NetworkUtils;
import com.renmetor.sportsauvergne.R;

public class FragmentCommentaires extends AbstractFragmentPaginationList implements ScrollViewListener {

    /* ************************************************************************** */
    /* CONSTRUCTEURS **************************************************************************/
    /* ************************************************************************** */

    public static FragmentCommentaires newInstance(long pAnnounceUid, String pAnnounceTitle) {

        // "uid_article" is read by the fetch, the event filter, the loader and the button click;
        // "titre_article" is read only by the button click.
        FragmentCommentaires fragment = new FragmentCommentaires();
        Bundle args = new Bundle();
        args.putLong("uid_article", pAnnounceUid);
        args.putString("titre_article", pAnnounceTitle);

        fragment.setArguments(args);

        return fragment;
    }

    /* ************************************************************************** */
    /* ATTRIBUTS ******************************************************************************/
    /* ************************************************************************** */

    private AdapterCommentaires adapter;
    private FloatingActionButton commentFab;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout progressContainer;

    /* ************************************************************************** */
    /* METHODES SURCHARGEES *******************************************************************/
    /* ************************************************************************** */


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.commentaires, container, false);

        progressContainer = (LinearLayout) root.findViewById(R.id.LinearLayout_ViewGroup_ProgressContainer);
        commentFab = (FloatingActionButton) root.findViewById(R.id.commantaires_fab);
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.ListContent_SwipeRefreshLayout);

        // The fragment handles the button's clicks itself; onClick passes any other view on to the
        // base class.
        commentFab.setOnClickListener(this);
        setupRefreshLayout(swipeRefresh);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Online, a fetch comes first, and its finished event restarts the loader. Offline, the
        // stored comments load directly, and only when arguments exist, since the loader reads the
        // article uid from them.
        if (NetworkUtils.isConnected(getActivity())) {
            loadComments();
        } else if (getArguments() != null) {
            getLoaderManager().restartLoader(R.id.load_commentaires, null, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Abonnement du fragment à l'EventBus pour la détection de l'obtention des données
        EventsManager.subscribeMainThread(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Désabonnement du fragment de l'EventBus
        EventsManager.unsubscribe(this);
    }

    @Override
    protected void fetchPage() {
        // Pagination and refresh share one path. loadComments asks for offset 0 while the swipe
        // spinner shows, and otherwise for the current page's offset.
        onRefresh();
    }

    @Override
    protected void saveCurrentPage() {
    }

    @Override
    protected void restoreState() {
    }

    @Override
    protected void onPageLoaded() {

        // itemCount here is the server's resultCount from the last event, not the cursor size.
        // With pageSize 20, a response of 20 keeps hasMore true and one of 7 ends paging.
        if (itemCount < pageSize) {
            hasMore = false;
        } else {
            hasMore = true;
        }

        // Posted so the footers are hidden after the work already queued on the list's thread,
        // including the bind just done.
        getListView().post(new Runnable() {
            @Override
            public void run() {
                hideFooters();
            }
        });
    }

    /* ************************************************************************** */
    /* EVENTBUS *******************************************************************************/
    /* ************************************************************************** */

    @Override
    public void onEventMainThread(EventsManager.Event event) {

        if (event != null) {

            if (event instanceof EventQueryFinished && ((EventQueryFinished) event).query instanceof QueryGetCommentaires
                    && ((QueryGetCommentaires) ((EventQueryFinished) event).query).contentId == getArguments().getLong("uid_article")) {

                EventQueryFinished queryFinished = (EventQueryFinished) event;
                boolean success = queryFinished.success;
                // Only this article's comment queries are handled here. Their result count feeds
                // onPageLoaded.
                itemCount = queryFinished.resultCount;

                // The error footer is shown only on the first failure. Later failures while
                // loadError is still set skip this branch but still restart the loader and stop
                // the spinner below.
                if (!success && !loadError) {

                    loadError = true;
                    isLoading = false;
                    showErrorFooter();

                } else if (success) {

                    // Increment the current page
                    if (!swipeRefresh.isRefreshing()) {
                        // A pull-to-refresh reloads the first page, so the page only advances
                        // for pagination loads.
                        ++currentPage;
                    }
                }

                // The loader restarts after success and failure alike, so stored comments still
                // show when a fetch fails.
                getLoaderManager().restartLoader(R.id.load_commentaires, null, this);
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    /* ************************************************************************** */
    /* LOADERCALLBACKS ************************************************************************/
    /* ************************************************************************** */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Loader<Cursor> loader = null;

        // Choix en fonction de l'id du loader
        switch (id) {
            case R.id.load_commentaires:

                Uri uri = CFContract.Commentaire.contentUri;
                String[] selectionArgs = new String[]{String.valueOf(getArguments()
                        .getLong("uid_article"))};

                // Selects the rows whose uid_article matches this article, newest first by
                // date_publication. The uid is passed as a selection argument rather than written
                // into the selection text.
                loader = new CursorLoader(getActivity().getApplicationContext(),
                        uri,
                        null,
                        "uid_article=?",
                        selectionArgs,
                        "date_publication DESC");
                break;
            default:
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if (loader.getId() == R.id.load_commentaires) {

            // A null or empty cursor binds nothing. An existing adapter keeps its previous rows,
            // and neither isLoading nor onPageLoaded is touched.
            if (data != null && data.moveToFirst()) {

                // Retrieve the item count
                rowCount = data.getCount();
                bindCursor(data);

                isLoading = false;

                // onPageLoaded, which sets hasMore and hides the footers, runs only when
                // connected. Offline, those flags keep their earlier values.
                if (NetworkUtils.isConnected(getActivity())) {
                    onPageLoaded();
                }
            }

            // The initial progress view is hidden after any result from this loader, empty or not.
            if (progressContainer.getVisibility() == View.VISIBLE) {
                progressContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Remove all the data from the adapter
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    /* ************************************************************************** */
    /* METHODES PRIVEES ***********************************************************************/
    /* ************************************************************************** */

    private void loadComments() {

        long articleUid = getArguments().getLong("uid_article");
        // Asks for pageSize comments starting at pageSize * currentPage (with pageSize 20 and
        // currentPage 2 the offset is 40); a pull-to-refresh asks for the first page again.
        QueryFactory.getInstance().fetchComments(getActivity(), articleUid, pageSize, swipeRefresh.isRefreshing() ? 0 : pageSize * currentPage);
    }

    private void bindCursor(Cursor data) {

        // The first non-empty cursor builds the adapter and attaches it between showing and hiding
        // the footers; later cursors are swapped in.
        if (adapter == null) {
            showLoadingFooter();
            adapter = new AdapterCommentaires(getActivity(), data);
            setListAdapter(adapter);
            hideFooters();
        } else {
            adapter.swapCursor(data);
        }
    }

    /* ************************************************************************** */
    /* CALLBACKS ******************************************************************************/
    /* ************************************************************************** */

    @Override
    protected ScrollViewListener getScrollListener() {
        // Supplies this fragment as the ScrollViewListener, so its onScrollChanged and onScrollEnd
        // are the ones used.
        return this;
    }

    @Override
    public void onRefresh() {

        if (NetworkUtils.isConnected(getActivity())) {
            // isLoading is set before the request. It is cleared by the failure event or by a
            // non-empty load.
            isLoading = true;
            loadComments();
        } else {

            // Offline, the refresh ends at once: the loading flag, the spinner and the footers are
            // reset and the rows are left as they are.
            isLoading = false;
            swipeRefresh.setRefreshing(false);
            hideFooters();
        }
    }

    @Override
    public void onClick(View v) {

        if (v == commentFab) {

            // Passes the article's uid and title to the new-comment screen.
            long articleUid = getArguments().getLong("uid_article");
            String articletitle = getArguments().getString("titre_article");

            ActivityNouveauCommentaire.start(getActivity(), articleUid, articletitle);

        } else {
            super.onClick(v);
        }
    }

    /* ************************************************************************** */
    /* LISTENERS ******************************************************************************/
    /* ************************************************************************** */

    @Override
    public void onScrollEnd() {

    }

    @Override
    public void onScrollChanged(int yOffset) {

        // Offsets from -20 to 20 change nothing. A yOffset of 25 hides a visible button and -25
        // shows a gone one; the visibility checks keep an animation from starting again while it
        // is already in that state.
        if (yOffset > 20 && commentFab.getVisibility() == View.VISIBLE) {
            AnimationUtils.animateHide(commentFab);
        } else if (yOffset < -20 && commentFab.getVisibility() == View.GONE) {
            AnimationUtils.animateShow(commentFab);
        }
    }
}
