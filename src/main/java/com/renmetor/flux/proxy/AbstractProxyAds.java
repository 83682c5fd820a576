/*
 * Accepts an ad request only for a non-empty URL, records each accepted URL, and then hands off to
 * a subclass that renders the ads.
 */
package com.renmetor.flux.proxy;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.FrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractProxyAds implements Serializable {

    /**
     * Grows by one entry per accepted showAds call, in call order, keeping duplicates, and is
     * serialized along with the object.
     */
    private List<String> loadedUrls = new ArrayList<>();

    public void showAds(String url, Activity activity, FrameLayout bannerContainer) {
        // TextUtils.isEmpty rejects both null and "", so neither recording nor display happens for
        // them.
        if (!TextUtils.isEmpty(url)) {
            recordUrl(url);
            displayAds(url, activity, bannerContainer);
        }
    }

    protected abstract void displayAds(String url, Activity activity, FrameLayout bannerContainer);

    protected void recordUrl(String url) {
        loadedUrls.add(url);
    }
}
