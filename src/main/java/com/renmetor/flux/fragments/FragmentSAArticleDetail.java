/*
 * Article detail pager for a page's sections, in either regular or breaking-news mode, chosen by
 * the "args_is_bn" argument. newInstance stores the page uid, the starting position, the
 * dash-separated section uids and the flags. onCreateLoader turns these into a provider query,
 * onLoadFinished empties the publireportage cursor in breaking-news mode, and setCursor builds the
 * pager adapter on the first cursor and swaps later cursors in. fetchNextPage asks the network for
 * more rows, and reloadArticles picks which loader to restart.
 */
package com.renmetor.flux.fragments;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.renmetor.flux.adapter.AdapterViewPageListDetailSA;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.rest.QueryFactory;
import com.renmetor.sportsauvergne.R;

public class FragmentSAArticleDetail extends FragmentArticleDetail{

	public static FragmentSAArticleDetail newInstance(long uidPage, int posArticle,
	                                                  String uidsStr, long uidFromPush,
	                                                  String titreSection, boolean isBn) {
		FragmentSAArticleDetail f = new FragmentSAArticleDetail();

		Bundle args = new Bundle();
		args.putLong("uid_page", uidPage);
		args.putInt("pos_article", posArticle);
		args.putString("uids_sections", uidsStr);
		// ID article passed from news alert
		args.putLong("uid_article_from_push", uidFromPush);
		// Titre section
		args.putString("titre_section", titreSection);
		// Breaking News ?
		args.putBoolean("args_is_bn", isBn);
		f.setArguments(args);

		return f;
	}

	/**
	 * Met à jour le curseur passé en paramètre dans l'adapter.
	 */
	@Override
	protected void setCursor(Cursor cursor) {
		updateWithCursor(cursor);
		// mergedCursor is pointed at the new cursor before the first-time positioning below uses
		// it.
		mergedCursor = cursor;
		if(viewPager.getAdapter() == null){
			// On the first cursor, it is moved to the article the pager opens on before
			// loadArticle reads it.
			mergedCursor.moveToPosition(currentPosition);
			loadArticle(cursor);
			viewPager.setAdapter(new AdapterViewPageListDetailSA(getActivity().getSupportFragmentManager(),
					cursor, this));
		}else{
			((AdapterViewPageListDetailSA)viewPager.getAdapter()).swapCursor(cursor);
		}
	}

	@Override
	protected void fetchNextPage() {
		Context context = getActivity().getApplicationContext();
		if (getArguments() != null) {
			boolean isBn;
			if(getArguments() == null){isBn = false;}
			else isBn = getArguments().getBoolean("args_is_bn");
			String uidStr = getArguments().getString("uids_sections");
			// The offset is whole pages times itemsPerPage, e.g. page 3 with 10 per page starts at
			// 30; breaking news and regular articles use different fetches.
			if(isBn){
				QueryFactory.getInstance().fetchBreakingNews(context, uidStr, itemsPerPage,
						page * itemsPerPage);
			}else{
				QueryFactory.getInstance().fetchArticles(context, uidStr, itemsPerPage,
						page * itemsPerPage);
			}
		}
	}

	/**
	 * for articles
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> cursorLoader;
		if (id == R.id.loader_articles) {
			// query provider to get articles
			String uidStr = getArguments().getString("uids_sections");
			if (uidStr != null) {
				// Section uids arrive dash-separated and are made comma-separated, e.g. "12-15"
				// becomes "12,15", and the result is used as the selection.
				uidStr = uidStr.replace("-", ",");
			}
			boolean isBn;
			if(getArguments() == null){isBn = false;}
			else isBn = getArguments().getBoolean("args_is_bn");
			if(isBn){
				Context context = getActivity().getApplicationContext();
				// Breaking news passes the page uid and an "IN(...)" string built from those uids
				// as selection arguments, with no sort order.
				String inStr = "IN(" + uidStr + ")";
				String[] selectionArgs = {Long.toString(getArguments().getLong("uid_page")), inStr};
				Uri uri = CFContract.Article.buildBreakingNewsSaUri();
				cursorLoader = new CursorLoader(
						context,
						uri,
						null,
						uidStr,
						selectionArgs,
						null
				);
			}else{
				Uri uri = CFContract.Article.buildSectionArticleUri();
				String[] selectionArgs = {String.valueOf(getArguments().
						getLong("uid_page"))};
				// Regular articles pass only the page uid as an argument and sort by
				// date_publication.
				cursorLoader = new CursorLoader(
						getActivity().getApplicationContext(),
						uri,
						null,
						uidStr,
						selectionArgs,
						"date_publication"
				);
			}
		} else {
			// Other loader ids are built by FragmentArticleDetail.
			cursorLoader = super.onCreateLoader(id, args);
		}
		return cursorLoader;
	}

	/**
	 * A breaking-news pager holds the alerts its list shows: no publireportage is merged into it.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == R.id.loader_articles_pr && getArguments() != null
				&& getArguments().getBoolean("args_is_bn")) {
			// A cursor with a single "position" column and no rows replaces the loaded one before
			// the parent handles it.
			cursor = new MatrixCursor(new String[]{"position"});
		}
		super.onLoadFinished(loader, cursor);
	}

	/**
	 * Load paginated articles from current pager page
	 */
	@Override
	protected void reloadArticles() {
		if (!isCreated() || getLoaderManager() == null) return;
		// getLong defaults to -1, so a missing page uid takes the regular loader; page uid 1
		// outside breaking news uses the front-page loader.
		if(getArguments() != null && getArguments().getLong("uid_page", -1L) == 1
				&& !getArguments().getBoolean("args_is_bn")){
			getLoaderManager().restartLoader(R.id.load_articles_a_la_une, null, this);
		}else{
			getLoaderManager().restartLoader(R.id.loader_articles, null, this);
		}
	}
}
