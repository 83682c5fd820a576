/*
 * Loads the articles of a page or its sections through cursor loaders, and opens the pager on a
 * given position or on an article named by a push. The position, title, first-load flag and
 * section uids pass through the arguments or the saved state read by the base class hooks. The
 * front-page loader works in two steps: its cursor is reduced to a comma-separated list of article
 * uids, which then drives a second loader. All other loader results go to the base class, while
 * updateWithCursor collects the section titles and finds the pushed article.
 */
package com.renmetor.flux.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.renmetor.flux.provider.CFContract;
import com.renmetor.sportsauvergne.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentArticleDetail extends AbstractFragmentArticleDetail {

    public static FragmentArticleDetail newInstance(long pageUid, int position, String sectionsUids, long articleUidFromPush, String titreSection) {
        FragmentArticleDetail f = new FragmentArticleDetail();

        Bundle b = new Bundle();

        b.putLong("uid_page", pageUid);
        b.putInt("pos_article", position);
        b.putString("uids_sections", sectionsUids);
        b.putLong("uid_article_from_push", articleUidFromPush);
        b.putString("titre_section", titreSection);

        f.setArguments(b);

        return f;
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        this.currentPosition = getArguments().getInt("pos_article");
        updateTitle(getArguments().getString("titre_section"));
    }

    /**
     * These keys, misspellings included, must match those written in onSaveInstanceState.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        this.currentPosition = savedInstanceState.getInt("curent_position");
        this.firstLoad = savedInstanceState.getBoolean("fist_call_to_ws");
        updateTitle("");
    }

    @Override
    protected void restoreArguments(Bundle savedInstanceState) {
        // Brings back the section uids saved under "oas_pub".
        this.uidsSections = savedInstanceState.getString("oas_pub");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curent_position", this.currentPosition);
        outState.putBoolean("fist_call_to_ws", this.firstLoad);
        outState.putString("oas_pub", this.uidsSections);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        final String sectionId = getArguments().getString("uids_sections");
        final String where;

        // Section uids arrive joined by dashes and are passed as the selection with commas, e.g.
        // "12-34" becomes "12,34"; no sections gives an empty selection.
        if (!TextUtils.isEmpty(sectionId)) {
            where = sectionId.replace("-", ",");
        } else {
            where = "";
        }

        if (id == R.id.loader_articles) {
            final Uri articleUri = CFContract.Article.buildSectionArticleUri();

            // The page uid is the only selection argument, and results are ordered by publication
            // date.
            String selectionArgs[] = {String.valueOf(getArguments().getLong("uid_page"))};
            loader = new CursorLoader(getActivity().getApplicationContext(), articleUri, null, where, selectionArgs, "date_publication");
        } else if (id == R.id.load_articles_for_uids) {
            final Uri articleUri = CFContract.Article.buildUidsArticlesUri();
            // The selection is the uid list built by loadArticlesForUids.
            String uids = args.getString("uids_articles");
            loader = new CursorLoader(getActivity().getApplicationContext(), articleUri, null, uids, null, null);
        } else if (id == R.id.load_articles_a_la_une) {
            final Uri articleUri = CFContract.Article.buildALaUneUri();
            loader = new CursorLoader(getActivity().getApplicationContext(), articleUri, null, where, null, null);
        } else {
            loader = super.onCreateLoader(id, args);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Results that arrive after the view is gone are dropped.
        if (!isCreated()) {
            return;
        }

        if (loader.getId() == R.id.load_articles_a_la_une) {

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // on charge les articles les uns a la suite des autres
                    loadArticlesForUids(cursor);
                }
            }
        } else {
            // autres loaders
            super.onLoadFinished(loader, cursor);
        }
    }

    /**
     * Drops only adjacent repeats, so uids 5, 5, 7, 5 give "5, 7, 5". The first row is added
     * before the loop, so the loop's first pass sees an equal uid and skips it. restartLoader is
     * used so that the new bundle replaces any earlier uid list.
     */
    private void loadArticlesForUids(Cursor cursor) {

        List<Long> uids = new ArrayList<Long>();

        final int column = cursor.getColumnIndex("uid");

        cursor.moveToFirst();
        long previousId = cursor.getLong(column);
        uids.add(previousId);

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            long newUid = cursor.getLong(column);

            if (previousId != newUid) {
                uids.add(newUid);
                previousId = newUid;
            }
        }

        StringBuilder sb = new StringBuilder();

        if (uids.size() > 0) {

            int i = 0;
            for (; i < uids.size() - 1; i++) {
                sb.append(Long.toString(uids.get(i))).append(", ");
            }
            sb.append(Long.toString(uids.get(uids.size() - 1)));
        }

        Bundle b = new Bundle();
        b.putString("uids_articles", sb.toString());

        getLoaderManager().restartLoader(R.id.load_articles_for_uids, b, this);
    }

    @Override
    protected void updateWithCursor(Cursor cursor) {

        final int uidColumn = cursor.getColumnIndex("uid");
        final int titleSectionColumn = cursor.getColumnIndex("titre_section");

        // If either column is missing, no titles are added and the position stays as it was.
        if (uidColumn != -1 && titleSectionColumn != -1) {
            // Each row adds its section title to the titles list, in cursor order.
            for (int i = 0; i < cursor.getCount(); i++) {
                if (cursor.moveToPosition(i)) {
                    long uid = cursor.getLong(uidColumn);
                    String sectionTitle = cursor.getString(titleSectionColumn);
                    titles.add(sectionTitle);
                    // on recherche l'article le mettre par defaut en premier a charger
                    if ((uid == getArguments().getLong("uid_article_from_push") && currentPosition == 0)) {
                        // The pushed article becomes the start only while the position is 0; e.g.
                        // a match on row 3 gives 3. A nonzero position from the arguments or saved
                        // state wins.
                        currentPosition = i;
                    }
                }
            }
        }

        updateTitle("");
    }
}
