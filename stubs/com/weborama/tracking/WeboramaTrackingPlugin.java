// Stand-in for the Weborama tracking plugin com.weborama.tracking, not on Maven Central. No ping
// leaves the device: each ping is written to the log and the last ones are kept in memory.
package com.weborama.tracking;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WeboramaTrackingPlugin {

    private static final String TAG = "Weborama";
    private static final int MAX_PINGS = 50;
    private static final LinkedList<String> sentPings = new LinkedList<>();

    private final int publisherId;
    private final int siteId;
    private final String host;

    public String customPath;

    public WeboramaTrackingPlugin(Context context, int publisherId, int siteId, String host) {
        this.publisherId = publisherId;
        this.siteId = siteId;
        this.host = host;
    }

    public void trackerPing() {
        String path = customPath == null ? "" : customPath;
        String ping = "http://" + host + "/" + (path.startsWith("/") ? path.substring(1) : path)
                + "?wib=" + publisherId + "&wid=" + siteId + "&t=" + System.currentTimeMillis();
        synchronized (WeboramaTrackingPlugin.class) {
            sentPings.addLast(ping);
            while (sentPings.size() > MAX_PINGS) {
                sentPings.removeFirst();
            }
        }
        Log.i(TAG, ping);
    }

    /** The last pings sent, oldest first. */
    public static synchronized List<String> getSentPings() {
        return new ArrayList<>(sentPings);
    }
}
