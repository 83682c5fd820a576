/*
 * Shows a survey page in a full-screen WebView, taking its URL from the launching Intent's data.
 * Navigations to a URL ending in "cancel" or "cancel/" are intercepted: they start an FCTask with
 * completion true and close the activity. Other links are loaded in the same WebView.
 */
package ad.nugg.android.UI;

import ad.nugg.android.Tasks.FCTask;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * Window for questionnaire survey
 */
public class NuggAdSurveyActivity
        extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Null when the intent carries no data; TextUtils.isEmpty treats null and "" alike.
        String surveyUrl = this.getIntent().getDataString();

        if(TextUtils.isEmpty(surveyUrl))
        {
            Log.d("Nugg.ad", "Survey url is empty");
            // Finishes without ever setting a content view.
            this.finish();
        }
        else
        {
            //get webview
            WebView surveyWebView = this.createWebView();
            //load survey
            surveyWebView.loadUrl(surveyUrl);

            //create view as root for activity
            LinearLayout mainLayout = new LinearLayout(this);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            // A height of 0 with weight 1.0 makes the WebView take all the vertical space of the
            // layout.
            mainLayout.addView(
                    surveyWebView,
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            0,
                            1.0f
                    )
            );

            this.setContentView(mainLayout);
        }
    }
    /**
     * Close activity and notify server about complete of survey
     */
    protected void submitSurvey()
    {
        // The task holds the activity only weakly, so finishing right away is allowed; if the
        // activity is collected before the task runs, no request is sent.
        FCTask task = new FCTask(this, true);
        // execute() returns at once and runs doInBackground on a worker thread.
        task.execute();

        this.finish();
    }
    /**
     * create web view
     */
    protected WebView createWebView()
    {
        WebView webView = new WebView(this);
        webView.setWebViewClient(new NuggAdSurveyWebViewClient());

        WebSettings webViewSettings = webView.getSettings();
        // JavaScript is enabled so the survey page's scripts can run.
        webViewSettings.setJavaScriptEnabled(true);

        return webView;
    }
    /**
     * Client for web view
     */
    private class NuggAdSurveyWebViewClient
            extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            boolean loadUrl = true;

            // Matches both forms, for example ".../cancel/" and ".../cancel".
            if(url.endsWith("cancel/") || url.endsWith("cancel"))
            {
                submitSurvey();
                loadUrl = false;
            }
            else
            {
                view.loadUrl(url);
            }

            return loadUrl;
        }
    }
}
