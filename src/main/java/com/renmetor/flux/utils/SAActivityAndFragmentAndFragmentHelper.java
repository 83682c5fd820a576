package com.renmetor.flux.utils;

import android.support.v4.app.Fragment;

import com.renmetor.flux.activities.ActivitySAArticleList;
import com.renmetor.flux.fragments.FragmentArticleDetailItemSA;
import com.renmetor.flux.fragments.FragmentArticleListItem;
import com.renmetor.flux.fragments.FragmentSAArticleListItem;
import com.renmetor.flux.fragments.FragmentSASearch;

/**
 * Maps the generic article list, search and detail requests of the app to their SA classes.
 */
public class SAActivityAndFragmentAndFragmentHelper implements ActivityAndFragmentResolverInterface {

    @Override
    public Class getArticleListActivityClass() {
        return ActivitySAArticleList.class;
    }

    @Override
    public FragmentArticleListItem createArticleListItem(String sectionUid, String title, int idSection, int position) {
        return FragmentSAArticleListItem.newInstance(sectionUid, title, idSection, position);
    }

    @Override
    public Fragment createSearchFragment() {
        return new FragmentSASearch();
    }

    @Override
    public Fragment createArticleDetailFragment() {
        // Creates a new fragment on every call, with no arguments set.
        return new FragmentArticleDetailItemSA();
    }
}
