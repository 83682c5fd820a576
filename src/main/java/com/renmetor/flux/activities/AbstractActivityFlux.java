/*
 * Base activity that connects each screen to app-wide services. It listens on the event bus from
 * onCreate until onDestroy and reports every lifecycle transition to the ApplicationState
 * singleton. It adds the time between onStart and onStop to a running total through TimeUtils. If
 * it resumes after idling too long in the background, it relaunches the article list activity
 * returned by ActivityAndFragmentHelper and finishes itself. It also shows a toast when a comment
 * post finishes, offers subclasses a guarded snackbar helper, and hands out the ad proxy from the
 * launching intent or a default ProxyAds.
 */
package com.renmetor.flux.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.renmetor.flux.application.ApplicationState;
import com.renmetor.flux.proxy.AbstractProxyAds;
import com.renmetor.flux.proxy.ProxyAds;
import com.renmetor.flux.rest.events.EventQueryFinished;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.flux.rest.queries.QueryPostCommentaire;
import com.renmetor.flux.utils.ActivityAndFragmentHelper;
import com.renmetor.flux.utils.TimeUtils;
import com.renmetor.sportsauvergne.R;
import com.crashlytics.android.Crashlytics;

public abstract class AbstractActivityFlux extends AppCompatActivity implements EventsManager.EventSubscriberMainThread {

    private static final String TAG = AbstractActivityFlux.class.getSimpleName();
    /**
     * Wall-clock millis recorded in onStart and subtracted in onStop; a start at 10000 and a stop
     * at 25000 add 15000 ms of usage.
     */
    private long startTime;
    /**
     * True between onCreate and onDestroy; showSnackbar checks it so no snackbar is made for a
     * destroyed activity.
     */
    private boolean created;

    /**
     * Taken from the "proxy_ads" serializable extra; it stays null when that extra is absent until
     * getProxyAds creates a default.
     */
    private AbstractProxyAds proxyAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null && getIntent().getSerializableExtra("proxy_ads") != null) {
            proxyAds = (AbstractProxyAds) getIntent().getSerializableExtra("proxy_ads");
        }

        EventsManager.subscribeMainThread(this);
        created = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getIntent() != null) {
            //if application is not in foreground and was idle for too long and is not the first launch,
            //it restarts from the start activity
            ApplicationState applicationState = ApplicationState.getInstance();
            // isFirstLaunch is evaluated last, so its one-shot flag is only consumed when the
            // other two conditions already hold; that first time it returns true and blocks the
            // restart.
            if (!applicationState.isInForeground() && applicationState.isIdleTooLong() && !isFirstLaunch()) {
                Intent intent = new Intent(this, ActivityAndFragmentHelper.getResolver().getArticleListActivityClass());
                // CLEAR_TOP removes the activities stacked above an existing list activity in the
                // task so it comes back on top; finish() then also removes this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
            //update the application status
            applicationState.updateForegroundState(getApplicationContext());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //update the application status
        ApplicationState.getInstance().updateForegroundState(getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        //update the application status
        ApplicationState.getInstance().updateForegroundState(getApplicationContext());

        // Measures only this visible period, because startTime is reset on every onStart.
        long total = System.currentTimeMillis() - startTime;
        TimeUtils.addTimeSpent(getApplicationContext(), total);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribed before super.onDestroy so no event reaches a destroyed activity.
        EventsManager.unsubscribe(this);
        //update the application status
        ApplicationState.getInstance().updateForegroundState(getApplicationContext());
        created = false;
        // A failure in the framework teardown is reported to Crashlytics and swallowed instead of
        // crashing the app.
        try {
            super.onDestroy();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back key, so a subclass that overrides onBackPressed
        // changes what the arrow does as well.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEventMainThread(EventsManager.Event event) {
        // Only finished QueryPostCommentaire queries are handled here; every other event is
        // ignored by this base class.
        if (event != null && event instanceof EventQueryFinished) {
            if (((EventQueryFinished) event).query instanceof QueryPostCommentaire) {
                if (((EventQueryFinished) event).success) {
                    Toast.makeText(this, getString(R.string.commentaire_envoye), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.commentaire_non_envoye), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * One-shot check: the first call returns true and stores false in a private preference file
     * named after this class, so all later calls, from any activity, return false.
     */
    public boolean isFirstLaunch() {
        SharedPreferences sharedPreferences = getSharedPreferences(AbstractActivityFlux.class.getSimpleName(), Context.MODE_PRIVATE);
        boolean isFirstLaunch = sharedPreferences.getBoolean("application first launch", true);
        if (isFirstLaunch) {
            sharedPreferences.edit().putBoolean("application first launch", false).apply();
        }
        return isFirstLaunch;
    }

    protected void showSnackbar(String message, View element) {
        // Nothing is shown for an empty or null message, a null anchor view, or after onDestroy.
        if (created && !TextUtils.isEmpty(message) && element != null) {
            Snackbar.make(element, message, Snackbar.LENGTH_SHORT).show();
        }
    }

    public AbstractProxyAds getProxyAds() {
        // Falls back to a new ProxyAds when the intent carried no proxy, and caches it for later
        // calls.
        if (proxyAds == null) {
            proxyAds = new ProxyAds();
        }
        return proxyAds;
    }
}
