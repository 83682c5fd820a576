// Stand-in for the AT Internet (Xiti) tag library com.at, not on Maven Central. No hit leaves the
// device: each hit sent is written to the log and the last ones are kept in memory.
package com.at;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ATTag {

    static final String TAG = "ATTag";
    private static final int MAX_HITS = 50;

    private static ATTag instance;
    private static final LinkedList<String> sentHits = new LinkedList<>();

    final String subdomain;
    final String siteId;
    final String subsiteId;

    private ATTag(String subdomain, String siteId, String subsiteId) {
        this.subdomain = subdomain;
        this.siteId = siteId;
        this.subsiteId = subsiteId;
    }

    public static synchronized ATTag init(Context context, String subdomain, String siteId, String subsiteId) {
        instance = new ATTag(subdomain, siteId, subsiteId);
        return instance;
    }

    static synchronized ATTag getInstance() {
        return instance;
    }

    /** The last hits sent, oldest first. */
    public static synchronized List<String> getSentHits() {
        return new ArrayList<>(sentHits);
    }

    synchronized void send(String query) {
        String hit = "https://" + subdomain + ".xiti.com/hit.xiti?s=" + siteId
                + (subsiteId == null || subsiteId.isEmpty() ? "" : "&s2=" + subsiteId) + query;
        synchronized (ATTag.class) {
            sentHits.addLast(hit);
            while (sentHits.size() > MAX_HITS) {
                sentHits.removeFirst();
            }
        }
        Log.i(TAG, hit);
    }
}
