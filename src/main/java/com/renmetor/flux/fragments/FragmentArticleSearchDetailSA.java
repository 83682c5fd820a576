/*
 * Search-result variant of the article detail fragment. newInstance packs the article uid list,
 * position, page uid, sections and query into arguments, and after the superclass builds the menu,
 * the menu_item_chromescast and search items are hidden when present.
 */
package com.renmetor.flux.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.renmetor.sportsauvergne.R;

import java.io.Serializable;
import java.util.List;

public class FragmentArticleSearchDetailSA extends FragmentArticleDetailSearch {

    public static FragmentArticleSearchDetailSA newInstance(final int index,
                                                             final List<Long> list,
                                                             final long uid_page,
                                                             final String uids_sections,
                                                             String query) {
        final FragmentArticleSearchDetailSA fragmentArticleDetail = new FragmentArticleSearchDetailSA();
        final Bundle bundle = new Bundle();
        bundle.putInt("pos_article", index);
        // Stored through a cast, so a List that is not Serializable throws ClassCastException
        // here; an ArrayList works.
        bundle.putSerializable("uids_articles", (Serializable) list);
        bundle.putLong("uid_page", uid_page);
        bundle.putString("uids_sections", uids_sections);
        bundle.putString("search", query);
        fragmentArticleDetail.setArguments(bundle);
        return fragmentArticleDetail;
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Looked up after super so the items exist if they were inflated; missing items are
        // skipped.
        MenuItem mi = menu.findItem(R.id.menu_item_chromescast);
        if (mi != null) {
            mi.setVisible(false);
        }
        mi = menu.findItem(R.id.menu_actionbar_search);
        if (mi != null) {
            mi.setVisible(false);
        }
    }
}
