/*
 * Shows one section's photo articles as a paged grid that loads more as the user scrolls. onCreate
 * subscribes to the event bus. loadData asks QueryFactory for the next page, or, when offline,
 * reloads the stored rows and reports the network error. When a matching QueryGetPhotos finishes,
 * onEventMainThread advances pageIndex on success or shows the error footer, then restarts the
 * cursor loader. onLoadFinished counts the new rows, hands the cursor to setCursor and lets
 * onPageLoaded decide whether more pages exist, using paging state such as pageIndex, isLoading,
 * hasMore and itemCount inherited from AbstractFragmentPagination.
 */
package com.renmetor.flux.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmetor.flux.adapter.AdapterPhotos;
import com.renmetor.flux.adapter.CursorRecyclerAdapter;
import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.autoscrollloader.AutoLoadScrollRecyclerListener;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.rest.QueryFactory;
import com.renmetor.flux.rest.events.EventQueryFinished;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.flux.rest.queries.QueryGetPhotos;
import com.renmetor.flux.utils.NetworkUtils;
import com.renmetor.flux.utils.PreferencesUtils;
import com.renmetor.flux.widget.SpacesItemDecoration;
import com.renmetor.sportsauvergne.R;

public class FragmentPhotos extends AbstractFragmentPagination
		implements EventsManager.EventSubscriberMainThread{

	private static final String TAG = FragmentPhotos.class.getSimpleName();
	private LinearLayout progressContainer;
	private TextView emptyTextView;
	protected SwipeRefreshLayout swipeRefreshLayout;
	protected RecyclerView recyclerView;
	private AdapterPhotos adapter;
	/**
	 * Number of grid columns, fixed in onCreate from the orientation; setCursor also divides the
	 * screen width by it to get the thumbnail width.
	 */
	protected int spanCount;
	/**
	 * First visible item to restore, read from the saved state; setCursor scrolls to it once and
	 * then resets it to 0.
	 */
	protected int currentPosition;
	private FrameLayout footerLayout;
	private boolean isFirstLoad = true;
	protected SpacesItemDecoration spacesDecoration;

	public static FragmentPhotos newInstance() {
		return new FragmentPhotos();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The subscription lasts from onCreate to the unsubscribe in onDestroy, across view
		// rebuilds, which is why onEventMainThread checks isCreated before touching views.
		EventsManager.subscribeMainThread(this);
		// Setup grid nb cols
		int orientation = getActivity().getResources().getConfiguration().orientation;
		// Landscape gives 3 columns and any other orientation gives 2.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE){
			spanCount = 3;
		// Portrait
		}else{
			spanCount = 2;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_photos, container, false);
		progressContainer = (LinearLayout) view.findViewById(R.id.LinearLayout_ViewGroup_ProgressContainer);
		emptyTextView = (TextView)view.findViewById(R.id.fragment_photos_textivew_empty);
		swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.fragment_photos_swiperefreshlayout);
		recyclerView = (RecyclerView)view.findViewById(R.id.fragment_photos_recyclerview);
		footerLayout = (FrameLayout) view.findViewById(R.id.fragment_photos_framelayout_footer);
		// The fragment itself is the refresh listener; setCursor and failed-query events both stop
		// the spinner.
		swipeRefreshLayout.setOnRefreshListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Define a GridLayoutManager for the RecyclerView
		RecyclerView.LayoutManager layoutManager =
				new GridLayoutManager(getActivity(), spanCount);
		recyclerView.setLayoutManager(layoutManager);
		// 5 dp is converted to pixels for the screen density, e.g. 10 px at density 2.0, and is
		// then truncated to an int.
		float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
				getResources().getDisplayMetrics());
		// Adds space between displayed grid cells
		spacesDecoration = new SpacesItemDecoration((int)margin);
		recyclerView.addItemDecoration(spacesDecoration);
		// This is set only on recreation; a fresh fragment keeps currentPosition at 0, so no
		// scroll happens.
		if (savedInstanceState != null){
			currentPosition = savedInstanceState.getInt("current_pos");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This leaves the event bus to match the subscribe in onCreate; the page index reached is
		// then stored through PreferencesUtils under "current page photos".
		EventsManager.unsubscribe(this);
		// Save position in PageIndex attribut.
		PreferencesUtils.saveIntPref(CFApplication.getInstance(), "current page photos", pageIndex);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save current position app is paused/stopped.
		GridLayoutManager layoutManager =
				(GridLayoutManager)recyclerView.getLayoutManager();
		// Position for first visible item
		int position = layoutManager.findFirstVisibleItemPosition();
		// findFirstVisibleItemPosition gives -1 when nothing is shown; setCursor only scrolls for
		// values above 0, so -1 and 0 both leave the grid at the top.
		outState.putInt("current_pos", position);
	}

	protected void showRecycler() {
		if(getActivity() != null){
			progressContainer.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			emptyTextView.setVisibility(View.GONE);
		}
	}

	protected void showEmpty() {
		if(getActivity() != null){
			// show empty text view
			progressContainer.setVisibility(View.GONE);
			emptyTextView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.VISIBLE);
		}
	}

	protected void setCursor(Cursor cursor) {
		if(getActivity() == null){return;}
		// A new adapter is built the first time and also after the view is recreated, when the
		// RecyclerView has no adapter even though the field still holds the old one.
		if(adapter == null || recyclerView.getAdapter() == null){
			// Get the screen's width
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager()
					.getDefaultDisplay()
					.getMetrics(metrics);
			// The thumbnail width is the screen width split evenly across the columns, e.g. 1080
			// px over 2 columns gives 540 px; the item spacing is not subtracted.
			int mScreenWidth = metrics.widthPixels;
			// Retrieve thumbnail width
			int mColumnWidth = mScreenWidth / spanCount;
			adapter = new AdapterPhotos(getActivity(), cursor, mColumnWidth);
			recyclerView.setAdapter(adapter);
			// Adapter and scroll listener are created once per view, on its first cursor; later
			// cursors are swapped into the existing adapter.
			recyclerView.addOnScrollListener(new AutoLoadScrollRecyclerListener(this));
		} else{
			adapter.swapCursor(cursor);
		}
		// Scroll to current position, once
		if (currentPosition >0) {
			recyclerView.getLayoutManager().scrollToPosition(currentPosition);
			currentPosition = 0;
		}
		// Any delivered cursor ends a pull-to-refresh.
		swipeRefreshLayout.setRefreshing(false);
	}

	protected CursorRecyclerAdapter getCursorAdapter() {
		return adapter;
	}

	@Override
	protected void showLoadingFooter() {
		// Returns early while isCreated is false, as each footer method here does.
		if(!isCreated()) return;
		removeFooters();
		// loadingFooter comes from the base class; when it is null, the footer is just left empty.
		if(loadingFooter != null){
			footerLayout.addView(loadingFooter);
		}
	}

	@Override
	protected void removeFooters() {
		if(!isCreated()) return;
		// removeFooters empties the footer; showLoadingFooter and displayErrorFooter call it first so
		// the footer holds at most one view.
		footerLayout.removeAllViews();
	}

	@Override
	protected void displayErrorFooter() {
		if(!isCreated()) return;
		removeFooters();
		footerLayout.addView(errorFooter);
	}

	@Override
	protected void onPageLoaded() {
		// A short page ends paging: with a page size of 20, a load that adds 12 rows sets hasMore
		// to false, while exactly 20 rows keeps it true.
		if(itemCount < PAGE_SIZE){
			hasMore = false;
		}else{
			hasMore = true;
		}
		if(!isLoading){
			// The removal is posted, so it runs on a later main-thread pass rather than inside the
			// current loader callback.
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					removeFooters();
				}
			});
		}
	}

	@Override
	protected void restoreData() {
		// restartLoader queries the local provider again, so the grid shows whatever rows are
		// stored, with or without fresh network data.
		getLoaderManager().restartLoader(R.id.load_articles_photos, null, this);
	}

	@Override
	protected void loadData() {
		if(getActivity() != null){
			// When offline, isLoading is cleared and the footer removed before the local reload,
			// so the user sees the stored photos along with the network error.
			if(!NetworkUtils.isNetworkAvailable(getActivity())) {
				isLoading = false;
				removeFooters();
				restoreData();
				showNetworkError();
			}else{
				// The offset counts the whole pages already loaded, e.g. pageIndex 2 with a page
				// size of 20 asks for rows starting at 40; the result arrives later as an
				// EventQueryFinished.
				String uidStr = getSectionUid();
				QueryFactory.getInstance().fetchPhotos(getActivity(), uidStr, PAGE_SIZE,
						pageIndex*PAGE_SIZE);
			}
		}
	}

	/**
	 * Subclasses may return another section; the network query, the loader selection and the event
	 * matching all use this value.
	 */
	protected String getSectionUid() {
		return getString(R.string.uid_section_photos);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;
		// Photos
		if (id == R.id.load_articles_photos) {
			Context context = getActivity().getApplicationContext();
			Uri uri = CFContract.Article.buildSectionArticlePhotosUri();
			String uidStr = getSectionUid();
			// The section uid is passed as the selection string itself, with no arguments, and
			// rows are ordered by date_publication; any other loader id returns null.
			cursorLoader = new CursorLoader(
					context,
					uri,
					null,
					uidStr,
					null,
					"date_publication"
			);
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == R.id.load_articles_photos) {
			if (cursor != null) {
				// size is the number of rows the adapter showed before this cursor is swapped in.
				int size = 0;
				if(getCursorAdapter() != null){
					size = getCursorAdapter().getItemCount();
				}
				// itemCount counts rows added by this load: the whole cursor on page 0,
				// otherwise the new count minus the rows already shown, e.g. 60 - 40 = 20.
				if(pageIndex == 0){
					itemCount = cursor.getCount();
				} else{
					itemCount = cursor.getCount() - size;
				}
				// isLoading must be false before onPageLoaded, which only clears the footer
				// when not loading.
				isLoading = false;
				setCursor(cursor);
				if(cursor.getCount() > 0){
					showRecycler();
				}else{
					showEmpty();
				}
				onPageLoaded();
				if(isFirstLoad){
					isFirstLoad = false;
				}
			}else{
				// A null cursor still goes through setCursor, so the adapter and the refresh
				// spinner are reset, and then the empty view is shown.
				setCursor(null);
				showEmpty();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}

	@Override
	public void onEventMainThread(EventsManager.Event event) {
		if(isCreated() && event != null) {
			if (event instanceof EventQueryFinished) {
				if (((EventQueryFinished) event).query instanceof QueryGetPhotos) {
					// Only queries for this fragment's own section count, so results for another
					// photo section are ignored.
					if(((QueryGetPhotos) ((EventQueryFinished) event).query)
							.sectionId.equals(getSectionUid())){
						boolean isErr = !((EventQueryFinished)event).success;
						if (isErr) {
							swipeRefreshLayout.setRefreshing(false);
							loadError = true;
							displayErrorFooter();
						} else {
							// pageIndex advances only on success, so a failed page is asked for
							// again with the same offset on the next load.
							pageIndex++;
						}
						// The reload happens after either outcome, so the grid reflects what the
						// provider holds.
						restoreData();
					}
				}
			}
		}
	}
}
