/*
 * Web view page for the live section, taking its URL suffix and ad page name from string
 * resources.
 */
package com.renmetor.flux.fragments;

import com.renmetor.sportsauvergne.R;

public class FragmentLive extends FragmentWebView {

    @Override
    protected String getUrlSuffix() {
        return getString(R.string.url_live);
    }

    @Override
    protected String getAdUrl() {
        return getString(R.string.oas_page_live);
    }
}
