/*
 * Article list for one page and its selected sections, with an ad unit delivered by EventLoadPub.
 * onCreate flags the front page (pageUid 1). onEventMainThread takes EventLoadPub events that
 * match this page and sections and are not for the current page, stores their ad and shows the
 * popup; every other kind of event goes to the parent. showArticles builds AdapterArticlesSA once
 * from the first cursor and the screen width and swaps later cursors in, and a tap on a row opens
 * ActivitySADetail at that position.
 */
package com.renmetor.flux.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

import com.renmetor.flux.activities.ActivitySADetail;
import com.renmetor.flux.adapter.AdapterArticlesSA;
import com.renmetor.flux.rest.events.EventLoadPub;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.sportsauvergne.R;

public class FragmentSAArticleListItem extends FragmentArticleListItem {

	private static final String TAG = FragmentSAArticleListItem.class.getSimpleName();
	private AdapterArticlesSA adapterSA;

	public static FragmentSAArticleListItem newInstance(String uidPage, String uidsStr, int color) {
		FragmentSAArticleListItem fragment = new FragmentSAArticleListItem();
		Bundle bundle = new Bundle();
		bundle.putString("UID_PAGE", uidPage);
		bundle.putString("UIDS_SECTIONS_SELECTED", uidsStr);
		bundle.putInt("args_color", color);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set after super.onCreate, from the pageUid value the parent holds at that point.
		isAlaUnePage = pageUid == 1;
	}

	@Override
	public void onEventMainThread(EventsManager.Event event) {
		if (event instanceof EventLoadPub) {
			String eventStrIds = ((EventLoadPub)event).sectionUids;
			String strIds;
			// Missing arguments count as an empty section list.
			if(getArguments() == null || getArguments().getString("UIDS_SECTIONS_SELECTED") == null){
				strIds = "";
			}else{
				strIds = getArguments().getString("UIDS_SECTIONS_SELECTED");
			}
			// Check if ids same
			if(((EventLoadPub)event).pageUid == pageUid && eventStrIds != null
					&& strIds != null
					&& strIds.equals(eventStrIds) && !((EventLoadPub) event).isCurrentPage){
				// Any EventLoadPub that fails the match clears isCurrentPageInViewPager, including
				// events for other pages.
				isCurrentPageInViewPager = true;
				// update oasPub with event content
				oasPub = ((EventLoadPub)event).oasPub;
				showPopup(oasPub);
			}else{
				isCurrentPageInViewPager = false;
			}
		}else{
			super.onEventMainThread(event);
		}
	}

	@Override
	protected void showArticles(Cursor cursor) {
		if (getActivity() == null || cursor == null || cursor.isClosed()) return;
		showMessage(getString(R.string.no_data), true, emptyView, progressContainer);
		if (adapterSA != null) {
			adapterSA.setAdUnitId(oasPub);
			adapterSA.swapCursor(cursor);
		} else {
			// On the first cursor, the loading footer shows while the adapter is built with the
			// full screen width, and then all footers are hidden.
			showLoadingFooter();
			// Get the screen's width
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager()
					.getDefaultDisplay()
					.getMetrics(metrics);
			int mScreenWidth = metrics.widthPixels;
			adapterSA = new AdapterArticlesSA(getActivity().getApplicationContext(),
					cursor, isAlaUnePage, mScreenWidth, oasPub);
			setListAdapter(adapterSA);
			hideFooters();
		}
		// scroll to first position read
		if (scrollPosition != 0) {
			// scrollPosition is applied once and then reset, so later cursors do not jump the list
			// back.
			getListView().setSelection(scrollPosition);
			scrollPosition = 0;
		}
	}

	@Override
	public void onListItemClick(ListView l, View view, int position, long id) {
		String title;
		if(adapterSA != null){
			title = adapterSA.getSectionTitle(position);
		}else{
			title = "";
		}
		int color;
		// color resource
		if(getArguments() != null){
			color = getArguments().getInt("args_color");
		}else{
			color = getResources().getColor(R.color.colorPrimary);
		}
		String uidsStr = getArguments().getString("UIDS_SECTIONS_SELECTED");
		// 0L and false mean no pushed article and not breaking news; the position is the tapped
		// row.
		ActivitySADetail.start(getActivity(), pageUid, position, uidsStr, 0L, title, false, color);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dropping the cursor when the loader resets keeps the adapter off a cursor the loader is
		// about to release.
		if (adapterSA != null) {
			adapterSA.swapCursor(null);
		}
	}

	/**
	 * This list shows no options menu and no breaking-news section.
	 */
	@Override
	protected boolean showsOptionsMenu() {
		return false;
	}

	@Override
	protected boolean hasBreakingNews() {
		return false;
	}
}
