/*
 * Shows article list pages in a ViewPager whose adapter repeats the pages, with a row of dot views
 * marking the current real page, and wires up popup views and buttons inherited from
 * AbstractFragmentCFFlux. Loading is chained: the pages loader runs first, loadPages fills and
 * sorts the page list and then restarts the sections loader, whose result builds a new adapter and
 * positions the pager. Each selected pager item is folded back to a real page index, which drives
 * the drawer selection, the dots, tracking calls and loadPub. An EventNewPage or EventNewSections
 * event reruns the whole chain.
 */
package com.renmetor.flux.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;

import com.renmetor.flux.activities.ActivityArticleList;
import com.renmetor.flux.adapter.AdapterViewPagerListArticles;
import com.renmetor.flux.model.Page;
import com.renmetor.flux.model.Section;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.rest.events.EventLoadPub;
import com.renmetor.flux.rest.events.EventNewPage;
import com.renmetor.flux.rest.events.EventNewSections;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.flux.utils.TagHelper;
import com.renmetor.sportsauvergne.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentArticleList extends AbstractFragmentCFFlux implements LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener,
EventsManager.EventSubscriberMainThread {

	private static final String TAG = FragmentArticleList.class.getSimpleName();

	/**
	 * Created in onCreateView; the loader callbacks and scrollToPage use it only after that.
	 */
	private ViewPager pager;
	private LinearLayout indexer;
	/**
	 * Stays null until the first sections load finishes, so code reached before then must check
	 * it, as loadPages and scrollToPage do.
	 */
	private AdapterViewPagerListArticles adapter;

	/**
	 * Real page index (0 to page count minus 1), never the repeated adapter item; saved and
	 * restored under the "current pos" key.
	 */
	private int position;

	/**
	 * Both lists are filled in place rather than replaced, because the same list objects are
	 * handed to the adapter and the activity.
	 */
	private List<Section> sections;
	private List<Page> pages;

	/**
	 * Last pager index passed to loadPub and whether its request was marked loaded; null until the
	 * first loadPub call.
	 */
	private Pair<Integer, Boolean> pubState;

	/**
	 * Uses the same "current pos" key that onActivityCreated and onSaveInstanceState read and
	 * write.
	 */
	public static FragmentArticleList newInstance(int position) {
		FragmentArticleList f = new FragmentArticleList();
		Bundle args = new Bundle();
		args.putInt("current pos", position);
		f.setArguments(args);
		return f;
	}

	/**
	 * Empty lists let loadPub and onPageSelected check sizes safely before any loader has
	 * delivered data.
	 */
	public FragmentArticleList (){
		super();
		this.position = 0;
		sections = new ArrayList<Section>();
		pages = new ArrayList<Page>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subscribed once per fragment instance and released in onDestroy, so events still arrive
		// while the view is rebuilt.
		EventsManager.subscribeMainThread(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.list_content, container, false);


		indexer = (LinearLayout) view.findViewById(R.id.linearlayout_indexer);
		// The popup widgets are inherited fields; they must be found here before onStart calls
		// schedulePopup.
		textSwitcher = (TextSwitcher) view.findViewById(R.id.popup_evaluation_textswitcher);
		noButton = (Button) view.findViewById(R.id.popup_evaluation_button_non);
		yesButton = (Button) view.findViewById(R.id.popup_evaluation_button_oui);
		neverButton = (Button) view.findViewById(R.id.popup_evaluation_button_jamais);
		laterButton = (Button) view.findViewById(R.id.popup_evaluation_button_plus_tard);
		rateButton = (Button) view.findViewById(R.id.popup_evaluation_button_noter);

		popupLayout = (LinearLayout) view.findViewById(R.id.popup_evaluation_linearlayout);

		pager = (ViewPager) view.findViewById(R.id.viewpager_listarticles);

		pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.margin_viewpager));
		// Keeps one page on each side of the current one alive in the pager.
		pager.setOffscreenPageLimit(1);

		pager.addOnPageChangeListener(this);

		// This fragment, through its superclass, acts as the click listener for all five popup
		// buttons.
		noButton.setOnClickListener(this);
		yesButton.setOnClickListener(this);
		neverButton.setOnClickListener(this);
		laterButton.setOnClickListener(this);
		rateButton.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Saved state wins over the arguments, so a rotation restores the page the user was on
		// rather than the starting page.
		if (savedInstanceState != null) {
			this.position = savedInstanceState.getInt("current pos");
		} else if (getArguments() != null) {
			this.position = getArguments().getInt("current pos");
		}

		// Starts the chain: pages load first, and loadPages later starts the sections loader.
		getLoaderManager().initLoader(R.id.load_pages, null, this);
	}


	@Override
	public void onStart() {
		super.onStart();
		schedulePopup();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventsManager.unsubscribe(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putInt("current pos", this.position);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Runs on every scroll frame so the activity's options menu is rebuilt for the page coming
		// into view.
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageSelected(int position) {

		if (getActivity() == null)
			return;

		// The adapter repeats the pages, map back to the real page index
		if (position >= adapter.getRealCount()) {
			// For example, with 5 real pages, adapter item 12 maps to 12 % 5 = 2.
			position = position % adapter.getRealCount();
		}
		
		this.position = position;
		refreshIndexer();
		((ActivityArticleList)this.getActivity()).selectDrawerItem(this.position);

		if(this.position < pages.size()){
			Page page = pages.get(this.position);
			// The tracking branch is chosen by the page's own index field, not by its position in
			// the pager.
			if (page.index == 6) {
				TagHelper.trackResultsPage();
			} else if (page.index == 7) {
				TagHelper.trackPhotosPage();
			} else {
				TagHelper.trackListPage(pages.get(this.position).titre);
			}
		}

		// Uses the folded index, the same value stored in this.position.
		loadPub(position);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Returns null for any id other than the two handled here.
		CursorLoader loader = null;
		switch(id){
		case R.id.load_sections : 
			loader = new CursorLoader(getActivity().getApplicationContext(),
					CFContract.Section.contentUri, null, null, null, null);
			break;
		case R.id.load_pages : 
			loader = new CursorLoader(getActivity().getApplicationContext(),
					CFContract.Page.contentUri, null, null, null, null);
			break;
		}
		return loader;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == R.id.load_pages) {
            // An empty cursor fails moveToFirst, so the lists keep their earlier contents.
            if (cursor  != null && cursor.moveToFirst()) {
                loadPages(cursor);
            }
            // Each loader is destroyed after one delivery; later content changes are picked up
            // only through restartLoader calls.
            getLoaderManager().destroyLoader(R.id.load_pages);
        } else if (loader.getId() == R.id.load_sections) {
            if (cursor  != null && cursor.moveToFirst()) {
                loadSections(cursor);
            }
            getLoaderManager().destroyLoader(R.id.load_sections);
        }
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}
	
	private void loadPub(final int position){
		// Posts a request unless pubState already records this same position as loaded; after a
		// skip the state is reset to not loaded, so the next call for that position posts again.
		if(pages.size()> position && shouldShowPub(pubState, position)){
			final Page page = pages.get(position);
			// Only a non-empty oasPage marks the position as loaded, though the event is still
			// posted with the empty value.
			if(!TextUtils.isEmpty(pages.get(position).oasPage)){
				setPubState(position, true);
			}
			// The page is captured now, and the event is posted 100 ms later on the pager's
			// thread.
			pager.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					EventsManager.post(new EventLoadPub(page.oasPage, page.uid, "", false));
				}
			}, 100);
			
		}else{
			setPubState(position, false);
		}
	}
	
	private void refreshIndexer(){
		// Rebuilds every dot on each call, one per real page, highlighting the one at
		// this.position.
		indexer.removeAllViews();
		int padding = getResources().getDimensionPixelSize(R.dimen.padding_indexer);
		for(int i = 0; i < adapter.getRealCount(); i++){
			ImageView view = new ImageView(getActivity().getApplicationContext());
			view.setPadding(padding, padding, padding, padding);
			
			if(i == position){
				view.setImageResource(R.drawable.shape_indexer_selected);
			}else{
				view.setImageResource(R.drawable.shape_indexer_not_selected);
			}
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			indexer.addView(view, params);
		}
	}
	
	private void loadSections(Cursor cursor){
		

		int titreColumnIndex = cursor.getColumnIndex("titre");
		int uidColumnIndex = cursor.getColumnIndex("uid");
		int indexSectionColumnIndex = cursor.getColumnIndex("indexSection");
		int uidPageColumnIndex = cursor.getColumnIndex("uid_page");
		int uidSectionParentColumnIndex = cursor.getColumnIndex("uid_section_parent");
		int selectedColumnIndex = cursor.getColumnIndex("selected");

		// If any column is missing, the section list is left as it was, but a new adapter is still
		// built below.
		if (indexSectionColumnIndex != -1 && titreColumnIndex != -1 && uidColumnIndex != -1 && uidPageColumnIndex != -1
				&& uidSectionParentColumnIndex != -1 && selectedColumnIndex != -1) {

			sections.clear();

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				final long uid = cursor.getLong(uidColumnIndex);
				final String titre = cursor.getString(titreColumnIndex);
				final int index = cursor.getInt(indexSectionColumnIndex);
				final long uidPage = cursor.getLong(uidPageColumnIndex);
				final long uidSectionParent = cursor.getLong(uidSectionParentColumnIndex);
				final int intSelected = cursor.getInt(selectedColumnIndex);
				final Section section = new Section(uid, titre, index, uidPage, uidSectionParent);
				// Only a stored value of 1 counts as selected; any other value clears the flag.
				if (intSelected == 1) {
					section.selected = true;
				} else {
					section.selected = false;
				}
				sections.add(section);
			}
		}

		
		// A new adapter replaces any previous one on every sections load, so the pager starts over
		// from the item chosen below.
		adapter = new AdapterViewPagerListArticles(getChildFragmentManager(), getActivity().getApplicationContext(), sections, pages);

		pager.setAdapter(adapter);

		((ActivityArticleList)getActivity()).setPages(FragmentArticleList.this.pages);

		// Position 0 needs no scroll. scrollToPage already offsets into the middle items, so the
		// middle item is set only for page 0.
		if (position != 0) {
			scrollToPage(position);
		} else {
			// With 20 adapter items, page 0 lands on item 10, so the user can swipe in both
			// directions.
			pager.setCurrentItem(adapter.getCount()/2);
		}
		refreshIndexer();
	}
	
	private void loadPages(Cursor cursor){
		
		int titreColumnIndex = cursor.getColumnIndex("titre");
		int uidColumnIndex = cursor.getColumnIndex("uid");
		int indexColumnIndex = cursor.getColumnIndex("indexPage");
		int primaryImageNameColumnIndex = cursor.getColumnIndex("primaryImageName");
		int secondaryImageNameColumnIndex = cursor.getColumnIndex("secondaryImageName");
		int oasPageColumnIndex = cursor.getColumnIndex("oasPage");

		// Cleared in place because the adapter and the activity keep a reference to this list.
		pages.clear();

		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			final long uid = cursor.getLong(uidColumnIndex);
			final String titre = cursor.getString(titreColumnIndex);
			final int index = cursor.getInt(indexColumnIndex);
			final String primaryImageName = cursor.getString(primaryImageNameColumnIndex);
			final String secondaryImageName = cursor.getString(secondaryImageNameColumnIndex);

			final Page page = new Page(uid, titre, index, primaryImageName, secondaryImageName);
			pages.add(page);
			// A missing oasPage column leaves each page's oasPage untouched, while a null value
			// becomes an empty string.
			if (oasPageColumnIndex != -1) {
				String oasPage = cursor.getString(oasPageColumnIndex);
				if (oasPage == null) {
					oasPage = "";
				}
				page.oasPage = oasPage;
			}
		}
		
		// Sorted before loadPub and the adapter refresh, so page positions match the order shown
		// in the pager.
		Collections.sort(pages);
		loadPub(position);
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		// Restarted rather than initialised, so each pages load also reloads sections and rebuilds
		// the adapter.
		getLoaderManager().restartLoader(R.id.load_sections, null, this);
	}

	private boolean shouldShowPub(Pair<Integer, Boolean> pubState, int position){
		// True when nothing is recorded yet, when the position differs, or when the recorded
		// request was not marked loaded.
		return pubState == null || !pubState.first.equals(position) || !pubState.second;
	}

	public void setPubState(int position, boolean loaded){
		pubState = new Pair<>(position, loaded);
	}

	public void scrollToPage(int position) {

		if (pager == null || adapter == null || getActivity() == null) {
			return;
		}

		// With 20 adapter items, real page 3 becomes item 13, inside the middle block of repeated
		// pages.
		position += (adapter.getCount()/2);

		// Offsets that land outside 0 to count minus 1 are ignored, leaving the pager where it
		// was.
		if (adapter.getCount() <= position || position < 0) {
			return;
		}

		// Moves without animation; the activity then gets the real index back, 13 - 10 = 3 in the
		// example above.
		setPagerItem(position);
		((ActivityArticleList)getActivity()).selectDrawerItem(position - adapter.getCount()/2);
	}

	private void setPagerItem(int index){
		pager.setCurrentItem(index, false);
	}

	@Override
	public void onEventMainThread(EventsManager.Event event) {
		// Both event types restart the pages loader, since the sections load is always chained
		// after the pages load.
		if(event instanceof EventNewPage || event instanceof EventNewSections){
			getLoaderManager().restartLoader(R.id.load_pages, null, this);
		}
	}
}
