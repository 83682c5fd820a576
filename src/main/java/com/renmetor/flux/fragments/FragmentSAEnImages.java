/*
 * Tabbed gallery: a ViewPager of image sections from AdapterEnImagesSa, with a TabLayout bound to
 * it. The fragment listens to its own pager and records the selected page in currentPosition. That
 * value is written to the saved state and read back in onActivityCreated.
 */
package com.renmetor.flux.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renmetor.flux.adapter.AdapterEnImagesSa;
import com.renmetor.sportsauvergne.R;

public class FragmentSAEnImages extends AbstractFragmentCFFlux
		implements ViewPager.OnPageChangeListener {

	protected ViewPager pager;
	protected TabLayout tabLayout;
	private int currentPosition = 0;

	public static FragmentSAEnImages newInstance() {
		return new FragmentSAEnImages();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_en_images_sa, container, false);
		pager = (ViewPager)view.findViewById(R.id.fragment_en_image_viewpager);
		tabLayout = (TabLayout)view.findViewById(R.id.fragment_en_image_slidingtablayout);
		// The child fragment manager makes the pages nested fragments owned by this fragment.
		final AdapterEnImagesSa adapter = new AdapterEnImagesSa(getChildFragmentManager(),
				getActivity());
		pager.setAdapter(adapter);
		tabLayout.setupWithViewPager(pager);
		tabLayout.setTabsFromPagerAdapter(adapter);
		pager.addOnPageChangeListener(this);
		// currentPosition is 0 unless onPageSelected has already stored a page.
		pager.setCurrentItem(currentPosition);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null){
			currentPosition = savedInstanceState.getInt("current_pos");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The stored value is the last page that onPageSelected reported.
		outState.putInt("current_pos", currentPosition);
	}

	/**
	 * Required by OnPageChangeListener; scroll offsets and scroll state changes are not used.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}
}
