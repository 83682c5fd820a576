/*
 * The web view is built in code on the application context, added to the layout's container and
 * pointed at url_prod plus the subclass suffix. The progress view is hidden each time a page
 * finishes loading. The event subscription lasts from onCreate to onDestroy, and goBack lets the
 * host step back through the web history before leaving.
 */
package com.renmetor.flux.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.rest.events.EventLoadPub;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.flux.utils.NetworkUtils;
import com.renmetor.sportsauvergne.R;

/**
 * Base class for web pages. It loads url_prod followed by the subclass suffix, and loads an ad
 * when an EventLoadPub with page uid 6 arrives.
 */
public abstract class FragmentWebView extends AbstractFragmentCFFlux implements EventsManager.EventSubscriberMainThread {

    private WebView webView;
    private FrameLayout container;
    private LinearLayout progressContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventsManager.subscribeMainThread(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.credits, container, false);

        this.container = (FrameLayout) view.findViewById(R.id.framelayout_container);
        progressContainer = (LinearLayout) view
                .findViewById(R.id.LinearLayout_ViewGroup_ProgressContainer);

        // Fills containers declared in the superclass with the layout's bottom and top ad frames.
        dialogContainer = (FrameLayout) view.findViewById(R.id.framelayout_pub_bottom);
        contentContainer = (FrameLayout) view.findViewById(R.id.framelayout_pub_top);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupWebView();
    }

    protected void loadAd() {
        // With no network, no ad is requested at all.
        if (NetworkUtils.isNetworkAvailable(CFApplication.getInstance().getApplicationContext())) {
            String adUrl = getAdUrl();
            showPopup(adUrl);
        }
    }

    private void setupWebView() {
        // Uses the application context so the web view holds no reference to the activity.
        webView = new WebView(getActivity().getApplicationContext());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on every page finish, including later navigations; after the first it only
                // re-hides a view that is already hidden.
                progressContainer.setVisibility(View.GONE);
            }
        });
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webView.loadUrl(getString(R.string.url_prod) + getUrlSuffix());
        container.addView(webView);
    }

    /**
     * Returns true when a history step was taken, so the caller can fall back to its own back
     * handling on false.
     */
    public boolean goBack() {
        boolean canGoBack = false;
        if (webView.canGoBack()) {
            webView.goBack();
            canGoBack = true;
        }
        return canGoBack;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes only when still subscribed, so repeated destroy calls do not unsubscribe
        // twice.
        if (EventsManager.isSubscribed(this)) {
            EventsManager.unsubscribe(this);
        }
    }

    /**
     * Appended to url_prod to form the page address.
     */
    protected abstract String getUrlSuffix();

    protected abstract String getAdUrl();

    @Override
    public void onEventMainThread(EventsManager.Event event) {
        if (event instanceof EventLoadPub) {
            EventLoadPub evtLoadPub = (EventLoadPub) event;
            // Only page uid 6 triggers the ad load. Every other page is ignored.
            if (evtLoadPub.pageUid == 6L) {
                loadAd();
            }
        }
    }
}
