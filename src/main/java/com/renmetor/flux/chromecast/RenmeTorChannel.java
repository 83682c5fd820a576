package com.renmetor.flux.chromecast;

import android.content.Context;

import com.renmetor.sportsauvergne.R;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

/*
 * Custom channel to send messages to a cast device
 */
public class RenmeTorChannel implements Cast.MessageReceivedCallback {
    private final Context context;

    /**
     * @return custom namespace
     */
    public String getNamespace() {
        // Yields an empty namespace when no context is held.
        return context == null ? "" : context.getString(R.string.chromecast_namespace);
    }

    /*
     * Receive message from the receiver app
     */
    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace,
                                  String message) {
    }

    /**
     * Initialize the channel with a context
     *
     * @param context application's context
     */
    RenmeTorChannel(Context context) {
        // Keeps only the application context so the channel cannot hold an activity. The given
        // context must not be null.
        this.context = context.getApplicationContext();
    }
}
