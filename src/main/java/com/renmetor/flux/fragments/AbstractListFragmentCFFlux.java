/*
 * List-fragment counterpart of the shared base: it tracks whether the fragment is between onCreate
 * and onDestroy, and shows ads in its container through the host's ad proxy when the host is an
 * AbstractActivityFlux.
 */
package com.renmetor.flux.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.widget.FrameLayout;

import com.renmetor.flux.activities.AbstractActivityFlux;

public class AbstractListFragmentCFFlux extends ListFragment {

	protected FrameLayout container;
	private boolean created;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		created = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		created = false;
	}

	protected boolean isCreated() {
		return created;
	}

	protected void showPopup(String id) {
		if (getActivity() != null && getActivity() instanceof AbstractActivityFlux) {
			((AbstractActivityFlux) getActivity()).getProxyAds().showAds(id, getActivity(), container);
		}
	}
}
