/*
 * Drives the push flow from delivery to opening. A GCM-shaped intent goes to the app's listener
 * service. The test waits for the notification, sends its content intent, then checks the activity
 * started and the server's record of opened pushes. setUp puts the app in its after-first-launch
 * state before every test, and registration there must succeed. Asynchronous steps are waited for
 * with Host.await. The only fixed wait is where the test must show that nothing is posted. Since
 * only() expects exactly one notification, the tests cancel all notifications before expecting
 * another.
 */
package fr.velnerel.pps.lib;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.renmetor.flux.Host;
import com.renmetor.flux.activities.ActivityArticleList;
import com.renmetor.flux.activities.ActivityDetailPush;
import com.renmetor.flux.activities.ActivitySAArticleList;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.services.GcmIntentService;
import com.renmetor.flux.utils.PageSectionsHelperSA;
import com.renmetor.sportsauvergne.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import server.StubServer;

import static com.renmetor.flux.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push arrives, its article is fetched and notified; a tap opens it and tells the push server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private StubServer server;
    private Application app;
    /**
     * The system notification service. Robolectric's shadow of it lists the notifications posted
     * so far.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // As after the first launch: pages known, device registered with the push server.
        PageSectionsHelperSA.importAllFromAssets(app, false);
        // The device is registered under the group "une", with the library's pps_server_url and
        // the app's production id. If this returns false, setUp fails before any push is sent.
        assertTrue(PPSServerUtils.registerDevice(app, "jeton", Collections.singleton("une"),
                app.getString(lib.pps.velnerel.fr.platiniumpushlib.R.string.pps_server_url), app.getString(R.string.ppsappidprod), new OKPPSListener() {
                    public void onGroupChanged(OKPPSRegistrationResult r) { }
                    public void onRegistered(OKPPSRegistrationResult r) { }
                    public void onUnregistered(OKPPSRegistrationResult r) { }
                    public void onLibReady(OKPPSLib lib) { }
                }));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The GCM host's delivery: a start intent for the app's listener service. */
    private void receive(String id, String auid, String suid, String message) {
        // The action, the "from" extra and the "message" extra shape the intent like a GCM
        // delivery.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GcmIntentService.class)
                .putExtra("from", "123456").putExtra("message", message);
        // A null argument leaves that extra out entirely, so tests can send pushes without it.
        if (id != null) push.putExtra("_id", id);
        if (auid != null) push.putExtra("auid", auid);
        if (suid != null) push.putExtra("suid", suid);
        // startService returns at once, so callers must wait for the notification.
        app.startService(push);
    }

    /**
     * Waits until exactly one notification is posted, then returns it. None, or more than one,
     * fails once await gives up.
     */
    private Notification only() {
        assertTrue("no notification", await(() -> shadowOf(notifications).getAllNotifications().size() == 1));
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    /** Taps the notification: the library's service starts the app's screen and marks the push read. */
    private Intent tap(Notification n) throws Exception {
        n.contentIntent.send();
        // getNextStartedActivity consumes the start that await saw, so a later tap checks only the
        // activity it opened itself.
        assertTrue("nothing opened", await(() -> shadowOf(app).peekNextStartedActivity() != null));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushShownOpenedAndBackToItsSection() throws Exception {
        // The arguments are push id p1, article uid 115, section uid 21, and the message text.
        receive("p1", "115", "21", "Un nouvel entraîneur adjoint");
        Notification n = only();
        assertEquals("Sports Auvergne", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Un nouvel entraîneur adjoint", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // A picture must be attached to the notification, not just the title and text.
        assertNotNull("no image", n.extras.get(Notification.EXTRA_PICTURE));
        // By the time the notification shows, article 115 must be stored in the provider exactly
        // once.
        Cursor c = app.getContentResolver().query(CFContract.Article.contentUri, null, "uid=?", new String[]{"115"}, null);
        assertEquals(1, c.getCount());
        c.close();

        Intent open = tap(n);
        assertEquals(ActivityDetailPush.class.getName(), open.getComponent().getClassName());
        // Marking the push as opened may finish after the activity starts, so this waits for the
        // server to list p1.
        assertTrue("not marked opened", await(() -> server.pushOpened().contains("p1")));
        // The activity is built from the intent the tap produced, so it gets the extras the
        // notification carried.
        final Activity detail = Robolectric.buildActivity(ActivityDetailPush.class, open).setup().get();
        // Retries until Host.webShows finds the article text under the activity's decor view,
        // which gives the article time to load.
        assertTrue("article not shown", await(() -> Host.webShows(detail.getWindow().getDecorView(), "arrivée d'un entraîneur adjoint")));

        detail.onBackPressed();
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivitySAArticleList.class.getName(), home.getComponent().getClassName());
        // If the extra were missing, the default -1 would be returned and the check would fail. 20
        // is the page uid expected alongside section "21".
        assertEquals(20L, home.getLongExtra("uid_page", -1));
        assertEquals("21", home.getStringExtra("uid_page_section"));

        // The same push again is dropped.
        notifications.cancelAll();
        // This reuses id p1. Because of the cancelAll above, any notification seen afterwards
        // could only come from this repeat.
        receive("p1", "115", "21", "Un nouvel entraîneur adjoint");
        // The condition never holds, so this waits out the full 1500 timeout. That gives the
        // service time to post a notification if it was going to, which await alone could not
        // show.
        Host.until(() -> false, 1500);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // Another push on the same article is reported as itself when tapped.
        receive("p2", "115", "21", "L'entraîneur adjoint présenté");
        // p2 is a new id for the same article 115. It is notified again, and opening it must mark
        // p2, not p1, on the server.
        tap(only());
        assertTrue("not marked opened", await(() -> server.pushOpened().contains("p2")));
    }

    @Test
    public void pushesWithoutIdOrMessageOpenTheList() throws Exception {
        // Both the push id and the message are left out of the intent.
        receive(null, "102", "22", null);
        Intent open = tap(only());
        // Such a push opens ActivityArticleList rather than the detail screen.
        assertEquals(ActivityArticleList.class.getName(), open.getComponent().getClassName());
        // Without an id a push is never taken for one seen before.
        notifications.cancelAll();
        // A second push without an id, for a different article and section, must still be
        // notified. only() fails if it was dropped.
        receive(null, "103", "31", null);
        only();
    }
}
