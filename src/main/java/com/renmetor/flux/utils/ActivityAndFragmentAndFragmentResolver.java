/*
 * Default resolver that maps each request to a concrete app class: the article-list activity, the
 * article-list-item fragment, the search fragment and the article-detail fragment.
 */
package com.renmetor.flux.utils;

import android.support.v4.app.Fragment;

import com.renmetor.flux.activities.ActivityArticleList;
import com.renmetor.flux.fragments.FragmentArticleDetailItem;
import com.renmetor.flux.fragments.FragmentArticleListItem;
import com.renmetor.flux.fragments.FragmentSearch;

public class ActivityAndFragmentAndFragmentResolver implements
        ActivityAndFragmentResolverInterface {

    @Override
    public Class getArticleListActivityClass() {
        return ActivityArticleList.class;
    }

    @Override
    public FragmentArticleListItem createArticleListItem(String pageUid, String sectionUids, int position, int nbSections) {
        // Hands the page uid, section uids, position and section count straight to the fragment's
        // factory.
        return FragmentArticleListItem.newInstance(pageUid,sectionUids,position, nbSections);
    }

    @Override
    public Fragment createSearchFragment() {
        // Each call builds a new fragment; nothing is cached or reused between calls.
        return new FragmentSearch();
    }

    @Override
    public Fragment createArticleDetailFragment() {
        return new FragmentArticleDetailItem();
    }
}
