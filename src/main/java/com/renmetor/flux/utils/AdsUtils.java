/*
 * Loads ad-manager banners and interstitials whose ad unit path is built from a string-resource
 * prefix, a caller-supplied ad id and a position segment. loadBannerAdIfConnected is the public
 * way in for banners: it checks connectivity and then lets loadBannerAd create an ad view. That
 * view is put into the given container only once an ad loads, and the container is emptied on
 * failure. showInterstitialAd builds its path with the fixed interstitial position and shows the
 * ad as soon as it loads. Both requests send the position as custom targeting under the same key.
 */
package com.renmetor.flux.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renmetor.flux.application.CFApplication;
import com.renmetor.sportsauvergne.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class AdsUtils {

    private static final String TAG = AdsUtils.class.getSimpleName();

    /**
     * Returns without doing anything when the container is null or the ad id is null or empty.
     */
    private static void loadBannerAd(String uniqueAdId, final FrameLayout container, final String position) {

        if (container == null || TextUtils.isEmpty(uniqueAdId))
            return;

        String prefix = CFApplication.getInstance().getApplicationContext().getString(R.string.prefix_pub);
        String AD_UNIT_ID = prefix + uniqueAdId;

        // Doubled slashes are collapsed: prefix "p/", id "/x" and position "top" give "p//x/top",
        // which becomes "p/x/top". A null position is appended as the text "null".
        AD_UNIT_ID = buildAdUnitPath(AD_UNIT_ID, position).replace("//", "/");

        // The view is built on the application context and is only attached to the container in
        // onAdLoaded.
        final PublisherAdView adView = new PublisherAdView(CFApplication.getInstance());

        // Several sizes are offered, including a 1x1 size, and the ad server may fill the slot
        // with any of them.
        adView.setAdSizes(AdSize.BANNER,
                new AdSize(320, 50),
                new AdSize(468, 60),
                new AdSize(320, 100),
                new AdSize(1, 1),
                new AdSize(728, 90),
                new AdSize(320, 250),
                new AdSize(300, 250));
        adView.setAdUnitId(AD_UNIT_ID);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
                // Clearing first keeps a single ad view in the container, even if an earlier ad
                // was showing.
                container.removeAllViews();
                container.addView(adView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

                // Only the middle position gets a bottom margin; its layout params are cast to
                // LinearLayout's, so that container must sit inside a LinearLayout or a
                // ClassCastException follows.
                if (position != null && position.equals(CFApplication.getInstance().getString(R.string.pub_middle))) {
                    int marginBottom = CFApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.margin_middle);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, marginBottom);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // On failure the container is emptied, which also removes any ad shown before.
                container.removeAllViews();
                adView.setVisibility(View.GONE);
            }
        });

        PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder()
                .addCustomTargeting(CFApplication.getInstance().getString(R.string.pub_target_position), position)
                .build();
        adView.loadAd(publisherAdRequest);

    }

    private static String buildAdUnitPath(String path, String pubPosition) {

        StringBuilder pathBuilder = new StringBuilder(path);
        // The separator is appended without checking the path's end; callers collapse any
        // resulting "//" afterwards.
        pathBuilder.append("/").append(pubPosition);

        return pathBuilder.toString();
    }

    public static void showInterstitialAd(final Activity activity, String uniqueAdId) {

        // Returns without doing anything for a null activity or an empty ad id.
        if (activity == null || TextUtils.isEmpty(uniqueAdId))
            return;

        String position = activity.getString(R.string.pub_interstitiel_position);

        String prefix = activity.getApplicationContext().getString(R.string.prefix_pub);
        String AD_UNIT_ID = prefix + uniqueAdId;

        AD_UNIT_ID = buildAdUnitPath(AD_UNIT_ID, position).replace("//", "/");

        final PublisherInterstitialAd interstitialAd = new PublisherInterstitialAd(activity);
        interstitialAd.setAdUnitId(AD_UNIT_ID);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The interstitial is shown as soon as its load completes, so callers have no
                // separate show step and nothing is kept for later.
                interstitialAd.show();
            }
        });

        String tagPosition = activity.getApplicationContext().getString(R.string.pub_target_position);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .addCustomTargeting(tagPosition, position)
                .build();

        interstitialAd.loadAd(adRequest);
    }

    public static void loadBannerAdIfConnected(String uniqueAdId, final FrameLayout container, final String position){
        // Without a connection no ad view is created and the container is left unchanged.
        if(NetworkUtils.isConnected(CFApplication.getInstance())){
            loadBannerAd(uniqueAdId, container, position);
        }
    }

}
