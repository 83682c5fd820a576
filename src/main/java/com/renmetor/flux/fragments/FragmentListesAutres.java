/*
 * Tabbed pager page built on FragmentALaUne, with fixed-width tabs and an AdapterViewPagerAutres
 * built from the page uid, section uids and colour.
 */
package com.renmetor.flux.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.renmetor.flux.adapter.AdapterViewPagerAutres;

public class FragmentListesAutres extends FragmentALaUne {

    /**
     * Stores all four values in the arguments bundle under fixed keys.
     */
    public static FragmentListesAutres newInstance(long pageUid, String sectionsUids, String color, String pageTitle) {
        FragmentListesAutres fragment = new FragmentListesAutres();
        Bundle args = new Bundle();
        args.putLong("page_uid", pageUid);
        args.putString("sections_uids", sectionsUids);
        args.putString("color", color);
        args.putString("page_title", pageTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected FragmentStatePagerAdapter createAdapter(long pageUid, String sectionsUids) {
        // Fixed mode makes the tabs share the bar's width instead of scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        return new AdapterViewPagerAutres(getChildFragmentManager(), getActivity(), pageUid, sectionsUids, color);
    }

    @Override
    protected void loadTabs() {
        // Builds a separate adapter only to read its titles; one tab is added per title, in order,
        // and the first page is then selected.
        sections = ((AdapterViewPagerAutres) createAdapter(pageUid, sectionsUids)).titles;

        for (String section : sections) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(section);
            tabLayout.addTab(tab);
        }
        viewPager.setCurrentItem(0);
    }

}
