/*
 * Shows search results with AdapterArticlesSA and opens ActivitySearchDetailSA when a result is
 * tapped. Fetching, paging and event handling are inherited from FragmentSearch, which calls
 * showCursor from its onLoadFinished.
 */
package com.renmetor.flux.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

import com.renmetor.flux.activities.ActivitySearchDetailSA;
import com.renmetor.flux.adapter.AdapterArticlesSA;
import com.renmetor.sportsauvergne.R;

public class FragmentSASearch extends FragmentSearch  {

    /**
     * Both values are stored under the keys that FragmentSearch reads in fetchPage,
     * onListItemClick and its page loader. A null or blank value there means no page or section
     * filter.
     */
    public static FragmentSASearch newInstance(String uidPage, String uidsSections) {
        FragmentSASearch f = new FragmentSASearch();

        Bundle args = new Bundle();
        args.putString("UID_PAGE", uidPage);
        args.putString("UIDS_SECTIONS_SELECTED", uidsSections);
        f.setArguments(args);

        return f;
    }

    @Override
    protected void showCursor(Cursor cursor) {
        // Unlike the parent version, this override has no isCreated guard, so it relies on the
        // view still existing when a loader result arrives.
        if (getListAdapter() == null) {
            showLoadingFooter();
            final DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
            setListAdapter(new AdapterArticlesSA(getActivity(), cursor, false, metrics.widthPixels, ""));
            hideFooters();
        } else {
            ((AdapterArticlesSA) getListAdapter()).swapCursor(cursor);
        }
        // The saved list position is applied once, to the first cursor after a restore, and then
        // reset.
        if (scrollPosition != 0) {
            getListView().setSelection(scrollPosition);
            scrollPosition = 0;
        }
        if (getListAdapter().getCount() == 0) {
            setEmptyText(getString(R.string.no_data_found));
        }
        progressContainer.setVisibility(View.GONE);
    }

    /**
     * The parent handler is not called, so only the SA detail activity is started. It gets the tap
     * position, the uids collected so far and the query.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        long uidPage = 0;
        // A missing or empty UID_PAGE becomes 0. Any other non-numeric text makes Long.parseLong
        // throw NumberFormatException.
        if (getArguments().getString("UID_PAGE") != null && ! getArguments().getString("UID_PAGE").equals("")) {
            uidPage = Long.parseLong(getArguments().getString("UID_PAGE"));
        }
        String uidsSections = getArguments().getString("UIDS_SECTIONS_SELECTED");
        ActivitySearchDetailSA.startSA(getActivity(), position, articleUids, uidPage, uidsSections, query);
    }

}
