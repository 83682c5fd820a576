/*
 * Shows one photo of a swipeable gallery in full screen, with its caption and its position such as
 * "3/12". newInstance packs the Image, the gallery size and the initial controls state into the
 * arguments. onActivityCreated looks up the FragmentsPhotos in R.id.layout_container and applies
 * the controls state, then loads the picture through Picasso and binds the text. A tap on the
 * photo asks that parent to toggle its bars, and setControlsVisible switches the activity in or
 * out of full screen when the activity implements FullScreenListener.
 */
package com.renmetor.flux.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmetor.flux.listener.FullScreenListener;
import com.renmetor.flux.model.Image;
import com.renmetor.flux.net.PicassoHelper;
import com.renmetor.sportsauvergne.R;
import com.squareup.picasso.Callback;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class FragmentPhotosItem extends Fragment
		implements PhotoViewAttacher.OnViewTapListener {

	private static final String TAG = FragmentPhotosItem.class.getSimpleName();

	private PhotoView photoView;
	private TextView emptyView;
	/**
	 * This is found by container id in onActivityCreated, and onViewTap relies on it being set.
	 */
	private FragmentsPhotos parentFragment;
	private TextView indexView;
	private TextView captionView;
	private LinearLayout detailLayout;
	/**
	 * This is null when the hosting activity does not implement FullScreenListener, and
	 * setControlsVisible then does nothing.
	 */
	private FullScreenListener fullScreenListener;
	private LinearLayout progressContainer;

	public static FragmentPhotosItem newInstance(Image mImage, int imageCount, boolean isVisible) {
		final FragmentPhotosItem f = new FragmentPhotosItem();

		final Bundle args = new Bundle();
		// Image must be Serializable to be stored under "image_url"; loadImage and bindDetails
		// both read it back from the arguments.
		args.putSerializable("image_url", mImage);
		args.putInt("images_count", imageCount);
		args.putBoolean("isVisible", isVisible);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getActivity() instanceof FullScreenListener){
			fullScreenListener = (FullScreenListener) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.layout_photos_item, container, false);

		emptyView = (TextView) v.findViewById(R.id.textview_empty);
		photoView = (PhotoView) v.findViewById(R.id.photoview);
		indexView = (TextView)v.findViewById(R.id.detail_photo_item_index);
		captionView = (TextView)v.findViewById(R.id.detail_photo_item_legende);
		progressContainer = (LinearLayout) v.findViewById(R.id.LinearLayout_ViewGroup_ProgressContainer);
		detailLayout = (LinearLayout)v.findViewById(R.id.detail_photo_item_linearlayout);

		photoView.setOnViewTapListener(this);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		parentFragment = (FragmentsPhotos)getActivity()
				.getSupportFragmentManager().findFragmentById(R.id.layout_container);
		setControlsVisible(getArguments().getBoolean("isVisible"));
		if (getArguments() != null) {
			loadImage();
		}else{
			emptyView.setVisibility(View.VISIBLE);
		}
		// The progress container is hidden whichever branch ran; the Picasso placeholder covers
		// the wait for the image.
		progressContainer.setVisibility(View.GONE);
	}

	private void loadImage() {
		final Image mImage = (Image)getArguments().getSerializable("image_url");
		if(mImage != null){
			// A blank or whitespace-only URL skips the download and leaves the photo view empty,
			// but the caption and index are still bound.
			if(mImage.url != null && mImage.url.trim()
					.length() > 0) {
				PicassoHelper.getInstance(getActivity())
						.picasso
						.load(mImage.url)
						.placeholder(R.drawable.logo_splash)
						.noFade()
						.into(photoView, new Callback() {
							@Override
							public void onSuccess() {
								// FIT_CENTER is set only on success; an error shows the empty
								// view instead.
								photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
							}

							@Override
							public void onError() {
								emptyView.setVisibility(View.VISIBLE);
							}
						});

			}
			bindDetails();
		}else{
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	private void bindDetails() {
		final Image mImage = (Image) getArguments().getSerializable("image_url");
		int size = getArguments().getInt("images_count");
		if(mImage != null){
			if(!TextUtils.isEmpty(mImage.legende)){
				captionView.setText(mImage.legende);
			}else{
				captionView.setText("");
			}
			// index is zero-based, and + evaluates left to right, so the two ints are added before
			// the string is joined: index 4 of 12 shows "5/12", not "41/12".
			indexView.setText(mImage.index+1 + "/" + size);
		}
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		parentFragment.toggleBars();
	}

	public void setControlsVisible(boolean visible) {
		// Null check
		if(fullScreenListener != null){
			if(!visible){
				// INVISIBLE hides the caption bar while keeping its space in the layout.
				detailLayout.setVisibility(View.INVISIBLE);
				fullScreenListener.onFullScreenEnter();
			}else{
				detailLayout.setVisibility(View.VISIBLE);
				fullScreenListener.onFullScreenExit();
			}
		}
	}
}
