/*
 * A plain ViewPager whose only addition is a named way to attach page-change listeners.
 */
package com.renmetor.flux.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager des photos plein ecran (pages PhotoView zoomables).
 */
public class ViewPagerPhotoView extends ViewPager {

	public ViewPagerPhotoView(Context context) {
		super(context);
	}

	public ViewPagerPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ecoute les changements de page (photo affichee).
	 */
	public void setPhotoListener(OnPageChangeListener listener) {
		// Adds rather than replaces, so each call registers one more listener and the earlier ones
		// keep firing.
		addOnPageChangeListener(listener);
	}
}
