/*
 * Results page: gives FragmentWebView the URL suffix and the ad page identifier it needs, both
 * read from string resources.
 */
package com.renmetor.flux.fragments;

import com.renmetor.sportsauvergne.R;

/**
 * Fragment concernant les résultats des sports.
 */
public class FragmentResultats extends FragmentWebView {

	@Override
	protected String getUrlSuffix() {
		return getString(R.string.url_resultats);
	}

	@Override
	protected String getAdUrl() {
		return getString(R.string.oas_page_resultats);
	}
}
