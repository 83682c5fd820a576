package com.renmetor.flux.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.renmetor.flux.fragments.FragmentBreakingNews;
import com.renmetor.flux.fragments.FragmentResultats;
import com.renmetor.flux.fragments.FragmentSAArticleListItem;
import com.renmetor.flux.fragments.FragmentSAVideos;
import com.renmetor.sportsauvergne.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapteur du pager au dessus de la première section "A la une" contenant la sélection d'actualité à la une
 */

public class AdapterViewPagerALaUne extends FragmentStatePagerAdapter {

    private long categoryId;
    private String label;
    private int pageIndex;
    // intitulés d'onglets (utilisé pour récupérer le titre de la page)
    public List<String> titles = new ArrayList<>();


    /**
     * Constructor
     */
    public AdapterViewPagerALaUne(FragmentManager fm, Context context, long categoryId, String label, int pageIndex) {
        super(fm);
        // on met à jour les informations de la page
        this.categoryId = categoryId;
        this.label = label;
        this.pageIndex = pageIndex;
        // on ajoute tous les intitulés
        titles.add(context.getString(R.string.a_la_une_onglet_tps_forts));
        titles.add(context.getString(R.string.a_la_une_onglet_chronos_a_la_une));
        titles.add(context.getString(R.string.a_la_une_onglet_videos));
        titles.add(context.getString(R.string.a_la_une_onglet_resultats));
    }

    /**
     * Positions repeat every four tabs. For example, position 9 gives 9 % 4 = 1, the
     * FragmentBreakingNews tab.
     */
    @Override
    public Fragment getItem(int position) {
        // position réelle de l'onglet
        if (position >= 4) {
            position = position % 4;
        }
        Fragment fragment = null;
        if (position == 0) {
            fragment = FragmentSAArticleListItem.newInstance(Long.toString(categoryId), label, pageIndex);
        } else if (position == 1) {
            fragment = FragmentBreakingNews.newInstance(categoryId, label, pageIndex);
        } else if (position == 2) {
            fragment = FragmentSAVideos.newInstance();
        } else if (position == 3) {
            fragment = new FragmentResultats();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Ten repetitions of the four tabs, 40 positions in all. getItem and getPageTitle fold
        // each one back into 0 to 3.
        return 10 * 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position réelle de l'onglet
        if (position >= 4) {
            // Same folding as getItem, so a page and its title always match.
            position = position % 4;
        }
        return titles.get(position);
    }
}
