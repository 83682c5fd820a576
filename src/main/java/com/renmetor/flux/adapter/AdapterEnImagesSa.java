/*
 * Supplies a two-tab pager: position 0 is the photos fragment and position 1 the videos fragment,
 * each created by its newInstance when FragmentPagerAdapter asks for it. The tab titles are read
 * once from string resources in the constructor, in the same order.
 */
package com.renmetor.flux.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renmetor.flux.fragments.AbstractFragmentPagination;
import com.renmetor.flux.fragments.FragmentSAPhotos;
import com.renmetor.flux.fragments.FragmentSAVideos;
import com.renmetor.sportsauvergne.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterEnImagesSa extends FragmentPagerAdapter {

    private List<String> titles;

    public AdapterEnImagesSa(FragmentManager fm, Context context) {
        super(fm);
        titles = new ArrayList<>();
        titles.add(context.getString(R.string.photos));
        titles.add(context.getString(R.string.videos));
    }

    @Override
    public Fragment getItem(int position) {
        AbstractFragmentPagination fragment = null;
        if (position == 0) {
            fragment = FragmentSAPhotos.newInstance();
        } else if (position == 1) {
            fragment = FragmentSAVideos.newInstance();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of titles and to the positions getItem handles.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
