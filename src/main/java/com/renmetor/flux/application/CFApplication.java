/*
 * Sets up crash reporting, the API layer and the activity resolver at startup, and exposes itself
 * as a process-wide singleton for code without a Context, such as the widget provider. A lazily
 * created analytics Tracker is shared through getTracker.
 */
package com.renmetor.flux.application;

import android.app.Application;
import android.content.res.Configuration;

import com.renmetor.flux.rest.ApiHelper;
import com.renmetor.flux.rest.QueryFactory;
import com.renmetor.flux.utils.ActivityAndFragmentAndFragmentResolver;
import com.renmetor.flux.utils.ActivityAndFragmentHelper;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

public class CFApplication extends Application {

    private static final String TAG = CFApplication.class.getSimpleName();
    /**
     * Set in onCreate and cleared in onTerminate; getInstance returns null before onCreate has
     * run.
     */
    private static volatile CFApplication instance = null;
    private Tracker tracker;

    public static CFApplication getInstance() {
        return instance;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder()
                .disabled(false)
                .build();
        Fabric.with(this, new Crashlytics.Builder().core(crashlyticsCore).build());
        // Assigned after Fabric starts and before the API setup, so code reached from
        // setupApiManager can already use getInstance.
        instance = this;

        ApiHelper.getInstance().setupApiManager(getApplicationContext());
        // Default resolver; subclasses replace it after calling super.onCreate.
        ActivityAndFragmentHelper.setResolver(new ActivityAndFragmentAndFragmentResolver());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        QueryFactory.getInstance().unsubscribe();
        instance = null;
        super.onTerminate();
    }

    /**
     * Synchronised so that concurrent first callers share one Tracker, created on first use.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker("UA-00000000-0");
        }
        return tracker;
    }
}
