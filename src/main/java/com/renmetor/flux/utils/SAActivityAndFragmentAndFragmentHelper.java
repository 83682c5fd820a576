/*
 * Supplies the SA-specific screens to code that asks through ActivityAndFragmentResolverInterface:
 * the article-list activity class, article-list page fragments, and search and article-detail
 * fragments. Each fragment method returns a new instance on every call.
 */
package com.renmetor.flux.utils;

import android.support.v4.app.Fragment;

import com.renmetor.flux.activities.ActivitySAArticleList;
import com.renmetor.flux.fragments.FragmentArticleDetailItemSA;
import com.renmetor.flux.fragments.FragmentArticleListItem;
import com.renmetor.flux.fragments.FragmentSAArticleListItem;
import com.renmetor.flux.fragments.FragmentSASearch;

public class SAActivityAndFragmentAndFragmentHelper implements ActivityAndFragmentResolverInterface {

    @Override
    public Class getArticleListActivityClass() {
        return ActivitySAArticleList.class;
    }

    @Override
    public FragmentArticleListItem createArticleListItem(String pageUid, String sectionUids, int position, int nbSections) {
        return FragmentSAArticleListItem.newInstance(pageUid, sectionUids, position, nbSections);
    }

    @Override
    public Fragment createSearchFragment() {
        return new FragmentSASearch();
    }

    @Override
    public Fragment createArticleDetailFragment() {
        return new FragmentArticleDetailItemSA();
    }
}
