/*
 * Detail pager over a fixed list of related article uids given in the arguments, with loading of
 * more pages turned off. State comes only from the arguments, so both restore hooks are empty.
 * When the articles loader returns rows, the cursor is set, the article at the stored index is
 * loaded and the pager moves to it; other loaders go to the superclass.
 */
package com.renmetor.flux.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.renmetor.sportsauvergne.R;

import java.io.Serializable;
import java.util.List;

public class FragmentArticlesConnexes extends AbstractFragmentArticleDetail {

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        // Unchecked cast of what newInstance stored. A missing index_current_article reads as 0.
        uids = (List<Long>) getArguments().getSerializable("uids_articles");
        currentPosition = getArguments().getInt("index_current_article");
    }


    public static FragmentArticlesConnexes newInstance(final int index, final List<Long> list) {
        final FragmentArticlesConnexes fragmentArticleDetail = new FragmentArticlesConnexes();
        final Bundle bundle = new Bundle();
        bundle.putInt("index_current_article", index);
        bundle.putSerializable("uids_articles", (Serializable) list);
        fragmentArticleDetail.setArguments(bundle);
        return fragmentArticleDetail;
    }


    @Override
    protected void restoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void restoreArguments(Bundle savedInstanceState) {

    }


    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected void updateWithCursor(Cursor cursor) {

    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        if (loader.getId() == R.id.loader_articles) {

            // A null or empty result leaves the view unchanged.
            if (cursor != null && cursor.moveToFirst()) {
                // put new results in cursor
                count = cursor.getCount();
                setCursor(cursor);
                loading = false;

                // Reads mergedCursor, not cursor; when currentPosition is past its end, nothing is
                // loaded.
                if (mergedCursor.moveToPosition(currentPosition)) {
                    loadArticle(mergedCursor);

                    // change viewpager content
                    if (viewPager.getAdapter() != null && currentPosition < viewPager.getAdapter().getCount()) {
                        viewPager.setCurrentItem(currentPosition);
                    }
                }

            }
        } else {
            super.onLoadFinished(loader, cursor);
        }
    }

}
