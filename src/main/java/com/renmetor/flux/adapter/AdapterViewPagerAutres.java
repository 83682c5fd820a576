/*
 * Two-tab pager whose first tab is a paginated article list and whose second is a breaking-news
 * list, both for the same category, label and page index. titles holds the tab labels in the same
 * order as getItem's positions.
 */
package com.renmetor.flux.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.renmetor.flux.fragments.AbstractFragmentPaginationList;
import com.renmetor.flux.fragments.FragmentBreakingNews;
import com.renmetor.flux.fragments.FragmentSAArticleListItem;
import com.renmetor.sportsauvergne.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapteur du pager à deux onglets : temps forts et chronos
 */

public class AdapterViewPagerAutres extends FragmentStatePagerAdapter {

    /**
     * Handed to the article list as a string and to the breaking-news list as a long.
     */
    private long categoryId;
    private String label;
    private int pageIndex;
    // intitulés d'onglets (utilisé pour récupérer le titre de la page)
    public List<String> titles = new ArrayList<>();

    public AdapterViewPagerAutres(FragmentManager fm, Context context, long categoryId, String label, int pageIndex) {
        super(fm);
        // on met à jour les informations de la page
        this.categoryId = categoryId;
        this.label = label;
        this.pageIndex = pageIndex;
        // on ajoute tous les intitulés
        titles.add(context.getString(R.string.a_la_une_onglet_tps_forts));
        titles.add(context.getString(R.string.a_la_une_onglet_chronos));
    }

    @Override
    public Fragment getItem(int position) {
        // Both fragment kinds are assigned to AbstractFragmentPaginationList, so the adapter
        // relies only on that common type.
        AbstractFragmentPaginationList fragment = null;
        if (position == 0) {
            fragment = FragmentSAArticleListItem.newInstance(Long.toString(categoryId), label, pageIndex);
        } else if (position == 1) {
            fragment = FragmentBreakingNews.newInstance(categoryId, label, pageIndex);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws for positions beyond 1, because titles holds exactly two entries.
        return titles.get(position);
    }
}
