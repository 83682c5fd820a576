/*
 * Shows the credits page in a WebView built in code and added to the layout's container; a
 * progress view stays until the page finishes. It also shows an ad popup when online. Creation is
 * tracked through TagHelper. The two ad containers are assigned to inherited fields in
 * onCreateView, before onActivityCreated loads the page and then the ad.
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
import com.renmetor.flux.utils.NetworkUtils;
import com.renmetor.flux.utils.TagHelper;
import com.renmetor.flux.utils.URLHelper;
import com.renmetor.sportsauvergne.R;

public class FragmentCredits extends AbstractFragmentCFFlux {

    /* ****************************************************************************** */
    /* CONSTANTES *****************************************************************************************/
    /* ****************************************************************************** */

    private static final String TAG = FragmentCredits.class.getSimpleName();

    /* ****************************************************************************** */
    /* CONSTRUCTEURS ******************************************************************************/
    /* ****************************************************************************** */

    public static FragmentCredits newInstance() {
        return new FragmentCredits();
    }

    /* ****************************************************************************** */
    /* ATTRIBUTS **********************************************************************************/
    /* ****************************************************************************** */

    private LinearLayout progressContainer;
    private FrameLayout container;

    /* ****************************************************************************** */
    /* METHODES FRAGMENT **************************************************************************/
    /* ****************************************************************************** */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // Tracked once per fragment creation, which includes recreation after a configuration
        // change.
        TagHelper.trackCreditsPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.credits, container, false);

        this.container = (FrameLayout) view.findViewById(R.id.framelayout_container);
        progressContainer = (LinearLayout) view.findViewById(R.id.LinearLayout_ViewGroup_ProgressContainer);

        // dialogContainer and contentContainer are inherited fields, filled here before loadAds
        // runs from onActivityCreated.
        dialogContainer = (FrameLayout) view.findViewById(R.id.framelayout_pub_bottom);
        contentContainer = (FrameLayout) view.findViewById(R.id.framelayout_pub_top);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadWebView();
        loadAds();
    }

    /* ****************************************************************************** */
    /* METHODES PRIVEES ***************************************************************************/
    /* ****************************************************************************** */

    protected void loadAds() {

        if (NetworkUtils.isConnected(CFApplication.getInstance().getApplicationContext())) {
            // The popup's ad label comes from a string resource. Offline, no ad is requested.
            showPopup(getString(R.string.oas_page_divers));
        }
    }

    private void loadWebView() {

        WebView mWebView = new WebView(getActivity().getApplicationContext());
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress view stays until the WebView reports that the page has finished.
                progressContainer.setVisibility(View.GONE);
            }
        });

        // On efface le cache si possible
        if (fr.velnerel.androkit.utils.NetworkUtils.isConnected(getActivity())) {
            // When online, the cache is cleared first, so LOAD_CACHE_ELSE_NETWORK below then
            // fetches from the network. Offline, the cached copy, if any, is shown.
            mWebView.clearCache(true);
        }

        // On appuie sur le cache si possible
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // The page address is built by URLHelper from the url_credits resource.
        mWebView.loadUrl(URLHelper.buildUrl(getResources(), getString(R.string.url_credits)));

        // The WebView is added only after its client and settings are in place.
        container.addView(mWebView);
    }
}
