/*
 * Shows a fixed list of breaking-news articles, given by uid, in a pager opened at a chosen
 * position. The base class queries and pages the articles, while this class reads the arguments,
 * positions the pager on the first result and turns load-more off.
 */
package com.renmetor.flux.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.renmetor.sportsauvergne.R;

import java.io.Serializable;
import java.util.List;

public class FragmentListeBreakingNews extends AbstractFragmentArticleDetail {


    /**
     * Returns a new instance of this fragment for the given breaking news
     * uids, starting at the given position.
     */
    public static FragmentListeBreakingNews newInstance(List<Long> uids, int currentItem) {
        FragmentListeBreakingNews fragment = new FragmentListeBreakingNews();

        Bundle args = new Bundle();
        // The list is stored as a Serializable, so its implementation must be serializable, such
        // as ArrayList; otherwise the cast throws ClassCastException.
        args.putSerializable("uids_breakings_news", (Serializable) uids);
        args.putInt("pos_breaking_news", currentItem);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        uids = (List) getArguments().getSerializable("uids_breakings_news");
        // The start position defaults to 0 when it is absent.
        currentPosition = getArguments().getInt("pos_breaking_news", 0);

    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
    }

    @Override
    protected void restoreArguments(Bundle savedInstanceState) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == R.id.loader_articles) {
            if (data != null) {
                count = data.getCount();
                setCursor(data);
                loading = false;
                // The start article is shown only if mergedCursor, read after setCursor, has a row
                // at currentPage; the pager is moved only if its adapter has that many pages.
                if (mergedCursor.moveToPosition(currentPosition)) {
                    loadArticle(mergedCursor);
                    if (viewPager.getAdapter() != null && currentPosition < viewPager.getAdapter().getCount()) {
                        viewPager.setCurrentItem(currentPosition);
                    }
                }
            }
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        // The uid list is fixed, so no further pages are fetched.
        return false;
    }

    @Override
    protected void updateWithCursor(Cursor cursor) {
    }

}
