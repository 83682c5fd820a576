/*
 * Displays ads for a URL by loading a banner into the given container, keyed by an ad unit string
 * resource, and then showing an interstitial for the same URL.
 */
package com.renmetor.flux.proxy;

import android.app.Activity;
import android.widget.FrameLayout;

import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.utils.AdsUtils;
import com.renmetor.sportsauvergne.R;

public class ProxyAds extends AbstractProxyAds {

    @Override
    protected void displayAds(String url, Activity activity, FrameLayout bannerContainer) {
        // BANNER AD
        String bannerAdUnitKey = CFApplication.getInstance().getString(R.string.pub_bottom_position);
        AdsUtils.loadBannerAdIfConnected(url, bannerContainer, bannerAdUnitKey);
        // INTERSTITIAL AD
        AdsUtils.showInterstitialAd(activity, url);
    }
}
