/*
 * Shows an article's photos in a swipeable pager with their captions, and mirrors the photo on
 * screen to a Chromecast session. The article uid and the starting photo index arrive as
 * arguments. onActivityCreated starts a one-shot cursor load, loadImages turns its rows into the
 * images list, and showPhotos hands that list to the pager adapter. Each page change updates
 * currentIndex and casts the new photo. currentIndex and caption visibility are saved when the
 * fragment is recreated.
 */
package com.renmetor.flux.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmetor.flux.adapter.AdapterViewPagerPhotos;
import com.renmetor.flux.chromecast.ChromecastHolder;
import com.renmetor.flux.model.Image;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.widget.ViewPagerPhotoView;
import com.renmetor.sportsauvergne.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Afficher les photos avec leurs legendes
 */
public class FragmentsPhotos extends AbstractFragmentCFFlux implements
		LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener {

	private AdapterViewPagerPhotos adapter;
	private ViewPagerPhotoView viewPager;
	private TextView noContentView;
	/**
	 * Position of the photo on screen. It starts from the arguments or the saved state, and
	 * onPageSelected keeps it in step as the user swipes.
	 */
	private int currentIndex;
	private List<Image> images = new ArrayList<Image>();
	/**
	 * Whether captions are shown. toggleBars flips it and showPhotos pushes it to each new
	 * adapter.
	 */
	private boolean barsVisible = true;

	/**
	 * 
	 * @param uid
	 *            UID de l'article
	 * @param position
	 *            index de la photo a afficher
	 */
	public static FragmentsPhotos newInstance(long uid, int position) {
		FragmentsPhotos frag = new FragmentsPhotos();
		Bundle args = new Bundle();
		args.putLong("uid_article", uid);
		args.putInt("index_photo", position);
		frag.setArguments(args);		
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_photos, container, false);
		viewPager = (ViewPagerPhotoView) v.findViewById(R.id.detail_photo_viewpager);
		noContentView = (TextView) v.findViewById(R.id.detail_photo_no_content);
		viewPager.setPhotoListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Saved state wins over the arguments, so a rotation keeps the photo the user swiped to
		// rather than the one first opened.
		if (savedInstanceState != null) {
			barsVisible = savedInstanceState.getBoolean("Visibilite des barres");
			currentIndex = savedInstanceState.getInt("current_index");
		}
		else if (getArguments() != null)
			currentIndex = getArguments().getInt("index_photo");

		// Without arguments there is no article uid, so no load starts and the pager stays empty.
		if (getArguments() != null)
			getLoaderManager().initLoader(R.id.load_photos, null, this);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("Visibilite des barres", barsVisible);		
		savedInstanceState.putInt("current_index", currentIndex);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {	
		inflater.inflate(R.menu.menu_chromecast, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	protected boolean isChromecastEnabled() {
		return true;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		if (id == R.id.load_photos) {
			Context context = getActivity().getApplicationContext();
			Uri uri = CFContract.Image.contentUri;
			// The first entry puts distinct before url so repeated urls collapse. Rows are
			// filtered by article uid and sorted by index_image so they line up with pager
			// positions.
			String[] projection = {"distinct url", CFContract.Image.Columns._ID.getColumnName(), "legende", "index_image"};
			String selection = "uid_article=?";
			String[] selectionArgs = new String[] { String.valueOf(getArguments().getLong("uid_article")) };
			String sortOrder = "index_image";

			return new CursorLoader(context, uri, projection, selection, selectionArgs, sortOrder);
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == R.id.load_photos) {
			// moveToFirst fails on an empty cursor, so both a null cursor and zero rows show the
			// no-content text instead of photos.
			if (cursor == null || !cursor.moveToFirst())
				noContentView.setVisibility(View.VISIBLE);
			else {
				loadImages(cursor);
				showPhotos();
				castImage(currentIndex);
			}

			// The loader is destroyed after its first result, so later changes in the provider do
			// not reload the pager.
			getLoaderManager().destroyLoader(R.id.load_photos);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursor) {

	}

	// Afficher les photos
	private void showPhotos() {
		// A new adapter is built on each load over the shared images list. setCurrentItem must
		// come after setAdapter, or there are no pages to select.
		adapter = new AdapterViewPagerPhotos(getActivity().getSupportFragmentManager(), images);
		viewPager.setAdapter(adapter);		
		viewPager.setCurrentItem(currentIndex);
		adapter.setTitleVisible(barsVisible);
	}

	private void loadImages(Cursor c) {
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();

			int cursorUrl = c.getColumnIndex("url");
			int cursorIndex = c.getColumnIndex("index_image");
			int cursorLegend = c.getColumnIndex("legende");

			// If any of the three columns is missing, the previous images list is left as it was.
			// Otherwise the list is cleared first, so a reload does not append duplicates.
			if (cursorIndex != -1 && cursorLegend != -1 && cursorUrl != -1) {
				images.clear();
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);

					Image image = new Image();
					image.index = c.getInt(cursorIndex);
					image.url = c.getString(cursorUrl);
					image.legende = c.getString(cursorLegend);

					images.add(image);
				}
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentIndex = position;
		castImage(position);
	}

	private void castImage(int position) {
		// Sends the image with its position and the total count. For example, the third of five
		// photos sends position 2 and size 5.
		ChromecastHolder.getInstance(getActivity()).castPhoto(images.get(position), position, images.size());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public void toggleBars() {
		// Relies on showPhotos having already created the adapter.
		this.barsVisible = !barsVisible;
		adapter.setTitleVisible(barsVisible);
	}
}
