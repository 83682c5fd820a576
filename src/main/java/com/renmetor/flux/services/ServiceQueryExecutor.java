/*
 * Runs AbstractQuery jobs in the background. startQuery puts a query into the start intent as a
 * Serializable extra. onStartCommand reads it back and adds it to a JobManager that onCreate built
 * and started. onDestroy stops that manager, and unbinding stops the service itself.
 */
package com.renmetor.flux.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.renmetor.flux.rest.queries.AbstractQuery;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;

import java.io.Serializable;

public class ServiceQueryExecutor extends Service {

    private static final String TAG = ServiceQueryExecutor.class.getSimpleName();

    private JobManager jobManager;
    private boolean bound;
    /**
     * Reports debug as off and drops every message, so the job queue writes no log output.
     */
    private final CustomLogger logger = new CustomLogger() {
        @Override
        public boolean isDebugEnabled() {
            return false;
        }

        @Override
        public void d(String text, Object... args) {
        }

        @Override
        public void e(Throwable t, String text, Object... args) {
        }

        @Override
        public void e(String text, Object... args) {
        }
    };


    /**
     * A null context or query is ignored without error. Otherwise each call delivers exactly one
     * query to the service, starting it if needed.
     */
    public static void startQuery(Context context, AbstractQuery query) {
        if (context != null && query != null) {
            Intent service = new Intent(context, ServiceQueryExecutor.class);
            service.putExtra("EXTRA_KEY_SERIALIZABLE_QUERY", query);
            context.startService(service);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager has to exist before onStartCommand calls enqueueFromIntent, and onCreate
        // always runs first.
        configureJobManager();
        jobManager.start();
    }

    @Override
    public void onDestroy() {
        jobManager.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        this.bound = false;
        // Ending a binding stops the service, and onDestroy then stops the job manager.
        stopSelf();
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        enqueueFromIntent(intent);
        // A sticky restart can bring a null intent, which enqueueFromIntent skips.
        return Service.START_STICKY;
    }

    private void configureJobManager() {
        // Keeps one to three consumers, with loadFactor 1 governing when extra consumers are
        // added.
        Configuration configuration = new Configuration.Builder(this)
                .customLogger(logger)
                .minConsumerCount(1)
                .maxConsumerCount(3)
                .loadFactor(1)
                .consumerKeepAlive(120)
                .build();
        jobManager = new JobManager(this, configuration);
    }

    private void enqueueFromIntent(Intent intent) {
        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null && !bundle.isEmpty()) {
                final Serializable serializedQuery = bundle.getSerializable("EXTRA_KEY_SERIALIZABLE_QUERY");
                // Extras with no query, or with some other Serializable under the key, are dropped
                // silently.
                if (serializedQuery != null && serializedQuery instanceof AbstractQuery) {
                    AbstractQuery query = (AbstractQuery) serializedQuery;
                    jobManager.addJob(query);
                }
            }
        }
    }
}
