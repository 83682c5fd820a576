/*
 * An article detail pager for search results. It starts from a list of article uids and a
 * position, loads those articles through one cursor loader, and fetches more results page by page
 * with a search query. Each finished query adds new uids to the list and restarts the loader,
 * whose result updates the cursor, the more-pages flag and the shown article. The page count,
 * error flag and loading state belong to the base class and are shared by fetchNextPage, the event
 * handler and onSearchPageLoaded.
 */
package com.renmetor.flux.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.renmetor.flux.model.Article;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.rest.QueryFactory;
import com.renmetor.flux.rest.events.EventQueryFinished;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.flux.rest.queries.QueryGetArticleSearch;
import com.renmetor.sportsauvergne.R;

import java.io.Serializable;
import java.util.List;

public class FragmentArticleDetailSearch extends AbstractFragmentArticleDetail {

    /**
     * Uid list from the arguments, extended in place as search pages arrive; it decides which
     * articles the loader returns.
     */
    private List<Long> articleUids;

    /**
     * Result count of the last search query, read by onSearchPageLoaded.
     */
    private int totalResults;

    public static FragmentArticleDetailSearch newInstance(int position, List<Long> uids, long pageUid, String sectionsUids, String searchTerm) {
        FragmentArticleDetailSearch f = new FragmentArticleDetailSearch();

        Bundle b = new Bundle();

        b.putInt("pos_article", position);
        // Cast to Serializable for the bundle; readArguments and onActivityCreated cast it back to
        // a list.
        b.putSerializable("uids_articles", (Serializable) uids);
        b.putLong("uid_page", pageUid);
        b.putString("uids_sections", sectionsUids);
        b.putString("search", searchTerm);

        f.setArguments(b);

        return f;
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        // Read here, before the first article loader is created.
        articleUids = (List<Long>) getArguments().getSerializable("uids_articles");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            articleUids = (List<Long>) getArguments().getSerializable("uids_articles");
        }

        // A saved position wins over the starting position from the arguments.
        if (savedInstanceState != null) {
            this.currentPosition = savedInstanceState.getInt("curent_position");
        } else if (getArguments() != null) {
            this.currentPosition = getArguments().getInt("pos_article");
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // Nothing to do
    }

    @Override
    protected void restoreArguments(Bundle savedInstanceState) {
        // Nothing to do
    }

    @Override
    protected void reloadArticles() {
        getLoaderManager().restartLoader(R.id.loader_articles, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Loader<Cursor> loader = null;

        if (id == R.id.loader_articles) {

            final Context appContext = getActivity().getApplicationContext();
            final Uri articleUri = CFContract.Article.buildSectionUri();
            final String uidsCondition;

            // The uids become a comma-separated selection, e.g. [3, 8, 11] gives "3, 8, 11"; an
            // empty or missing list gives a null selection.
            if (articleUids != null && articleUids.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < articleUids.size() - 1; i++) {
                    builder.append(articleUids.get(i)).append(", ");
                }

                uidsCondition = builder.append(articleUids.get(articleUids.size() - 1)).toString();
            } else {
                uidsCondition = null;
            }

            loader = new CursorLoader(appContext, articleUri, null, uidsCondition, null, null);
        } else {
            loader = super.onCreateLoader(id, args);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        if (loader.getId() == R.id.loader_articles) {

            if (cursor != null) {

                // An empty cursor leaves the pager and loading state unchanged.
                if (cursor.moveToFirst()) {

                    count = cursor.getCount();

                    setCursor(cursor);

                    loading = false;

                    onSearchPageLoaded();

                    // mergedCursor is read after setCursor, and the pager moves only if the
                    // adapter has that many items.
                    if (mergedCursor.moveToPosition(currentPosition)) {

                        loadArticle(mergedCursor);

                        if (viewPager.getAdapter() != null && currentPosition < viewPager.getAdapter().getCount()) {
                            viewPager.setCurrentItem(currentPosition);
                        }
                    }
                }
            }
        } else {
            super.onLoadFinished(loader, cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Nothing to do
    }

    @Override
    protected void updateWithCursor(Cursor cursor) {
        // Nothing to do
    }

    @Override
    protected void fetchNextPage() {

        String noPage = null;

        showProgressBar();

        if (getArguments() != null) {
            // The page uid is stored as a long; 0 stands for no page (see FragmentSearch).
            final String pageUids = getArguments().getLong("uid_page") != 0 ? Long.toString(getArguments().getLong("uid_page")) : "";
            final String selectedSectionsUids = getArguments().getString("uids_sections");

            // Blank section uids become null. A zero page uid becomes "" above and null here, so
            // the query gets null for either missing filter.
            final String uidsSections = (selectedSectionsUids != null) && (selectedSectionsUids.trim().length() == 0) ? null : selectedSectionsUids;
            final String uidPage = (pageUids == null) || (pageUids.trim().length() != 0) ? pageUids : noPage;
            final String search = getArguments().getString("search");

            // The offset is items per page times the page count, e.g. 20 per page on page 2 asks
            // for results from 40 on.
            QueryFactory.getInstance().searchArticles(getActivity(), search, uidPage, uidsSections, itemsPerPage, itemsPerPage * page);
        }
    }

    @Override
    public void onEventMainThread(EventsManager.Event event) {

        if (event != null && event instanceof EventQueryFinished) {

            final EventQueryFinished queryEvent = (EventQueryFinished) event;

            if (queryEvent.query instanceof QueryGetArticleSearch) {

                totalResults = queryEvent.resultCount;
                final boolean error = !queryEvent.success;

                // Only the first error shows the footer and stops loading. A success, and any
                // error after the flag is set, advance the page.
                if (error && !this.error) {
                    this.error = true;
                    loading = false;
                    showErrorFooter();
                } else {
                    page++;
                }

                // New uids are appended in result order, and ones already listed are skipped.
                for (Article article : ((QueryGetArticleSearch) queryEvent.query).getArticles()) {
                    if (!articleUids.contains(article.uid)) {
                        articleUids.add(article.uid);
                    }
                }

                firstLoad = false;

                // Restarting the loader reruns the selection with the longer list and ends in
                // onLoadFinished.
                getLoaderManager().restartLoader(R.id.loader_articles, null, this);
            }
        }
    }

    protected void onSearchPageLoaded() {
        // The first load keeps hasMore as it is. After that, fewer results than a full page ends
        // paging, e.g. 12 results with 20 per page.
        if (!firstLoad) {
            if (totalResults < itemsPerPage) {
                hasMore = false;
            } else {
                hasMore = true;
            }
        }

        // Posted to the loading frame's queue, so the progress view hides after the current UI
        // work.
        loadingFrame.post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
    }
}
