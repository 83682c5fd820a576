// Stand-in for Google Play services GCM (com.google.android.gms:play-services-gcm), not on Maven
// Central. A downstream message arrives as a start intent (action
// com.google.android.c2dm.intent.RECEIVE, sender in the "from" extra, the payload as the other
// extras); onMessageReceived runs on a background thread.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null || !"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Every RECEIVE intent goes to onMessageReceived here, while the public service sends
        // deleted and send-status messages to onDeletedMessages, onMessageSent and onSendError.
        final Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        final String from = data.getString("from");
        data.remove("from");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(from, data);
                } finally {
                    stopSelf(startId);
                }
            }
        }, "GcmListenerService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
