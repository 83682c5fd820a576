// Stand-in for Google Play services GCM (com.google.android.gms:play-services-gcm), not on Maven
// Central. Runs each task handed over by GcmNetworkManager.schedule on a background thread; a
// RESULT_RESCHEDULE run is started again 30 s later.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public abstract class GcmTaskService extends Service {

    public static final String SERVICE_ACTION_EXECUTE_TASK = "com.google.android.gms.gcm.ACTION_TASK_READY";
    static final String EXTRA_TAG = "tag";
    static final String EXTRA_EXTRAS = "extras";
    static final long RESCHEDULE_DELAY_MS = 30000L;

    public abstract int onRunTask(TaskParams params);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null || !SERVICE_ACTION_EXECUTE_TASK.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final TaskParams params = new TaskParams(intent.getStringExtra(EXTRA_TAG), intent.getBundleExtra(EXTRA_EXTRAS));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Here a rescheduled task always runs again after a fixed 30 s, while the
                    // public service returns it to the scheduler, which applies backoff.
                    if (onRunTask(params) == GcmNetworkManager.RESULT_RESCHEDULE) {
                        final Intent again = new Intent(intent);
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startService(again);
                            }
                        }, RESCHEDULE_DELAY_MS);
                    }
                } finally {
                    stopSelf(startId);
                }
            }
        }, "GcmTaskService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
