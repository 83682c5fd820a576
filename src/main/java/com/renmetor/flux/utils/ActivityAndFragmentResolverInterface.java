/*
 * Contract for supplying the article-list activity class and creating the article-list-item,
 * search and article-detail fragments, so code that reads the resolver from
 * ActivityAndFragmentHelper gets these screens without depending on concrete types.
 */
package com.renmetor.flux.utils;

import android.support.v4.app.Fragment;

import com.renmetor.flux.fragments.FragmentArticleListItem;

public interface ActivityAndFragmentResolverInterface {
    public Class getArticleListActivityClass();
    public FragmentArticleListItem createArticleListItem(String pageUid, String sectionUids, int position, int nbSections);
    public Fragment createSearchFragment();
    public Fragment createArticleDetailFragment();



}
