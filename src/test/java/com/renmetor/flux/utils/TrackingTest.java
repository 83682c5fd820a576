/*
 * Checks page tagging by opening two screens under Robolectric and reading what the tag and ping
 * libraries recorded in memory. The hit and ping counts are taken before the screens open. Only
 * entries added afterwards are compared, so hits sent by earlier tests do not matter. pagesSince
 * turns each new hit into its p query parameter, which is the page name.
 */
package com.renmetor.flux.utils;

import android.content.Intent;

import com.at.ATTag;
import com.renmetor.flux.activities.ActivityCredits;
import com.renmetor.flux.activities.ActivityNotifications;
import com.weborama.tracking.WeboramaTrackingPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each screen tags its page once, under its own name, to AT Internet, with a Weborama ping. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * Started before each test and stopped after it.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the p parameter of each hit from index from to the end, in sending order.
     * getQueryParameter decodes the value, so accented names like "divers-crédits" compare as
     * plain text.
     */
    private static List<String> pagesSince(int from) {
        List<String> pages = new ArrayList<>();
        List<String> hits = ATTag.getSentHits();
        for (String hit : hits.subList(from, hits.size())) {
            pages.add(android.net.Uri.parse(hit).getQueryParameter("p"));
        }
        return pages;
    }

    @Test
    public void creditsAndNotificationsTagTheirPageOnce() {
        // These counts mark where this test's own hits and pings begin.
        int hits = ATTag.getSentHits().size();
        int pings = WeboramaTrackingPlugin.getSentPings().size();
        // setup() takes each activity through create, start and resume, so tags sent during any of
        // those steps are counted.
        Robolectric.buildActivity(ActivityCredits.class, ActivityCredits.newIntent(RuntimeEnvironment.getApplication())).setup();
        Robolectric.buildActivity(ActivityNotifications.class, ActivityNotifications.newIntent(RuntimeEnvironment.getApplication())).setup();
        // Runs anything the screens posted to the main looper before the checks, so a deferred tag
        // is counted too.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        List<String> expected = new ArrayList<>();
        expected.add("divers-crédits");
        expected.add("divers-notifications");
        // The list is compared in order. Credits must be tagged before notifications, each exactly
        // once, with no other page sent in between.
        assertEquals(expected, pagesSince(hits));
        List<String> sent = WeboramaTrackingPlugin.getSentPings();
        // One ping per screen opened.
        assertEquals(pings + 2, sent.size());
        // Publisher and site ids each come from their own resource.
        assertTrue(sent.get(sent.size() - 1), sent.get(sent.size() - 1).contains("?wib=1&wid=2&"));
    }
}
