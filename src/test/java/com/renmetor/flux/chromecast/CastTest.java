package com.renmetor.flux.chromecast;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.renmetor.flux.Host;
import com.renmetor.flux.PlayServicesHost;
import com.renmetor.flux.activities.ActivityPhotosArticles;
import com.renmetor.flux.activities.ActivitySADetail;
import com.renmetor.flux.activities.ActivityVideosDetail;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.rest.QueryFactory;
import com.renmetor.flux.utils.PageSectionsHelperSA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.support.v4.view.ViewPager;
import com.renmetor.sportsauvergne.R;

import java.util.List;

import server.StubServer;

import static com.renmetor.flux.Host.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** With a cast device connected, the article detail casts the article on screen; leaving it casts it no more. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        PageSectionsHelperSA.importAllFromAssets(app, false);
        PlayServicesHost.install("cast-test");
    }

    @After
    public void tearDown() {
        MediaRouter.disconnectDevice();
        server.stop();
    }

    /** Fetches a section's articles and waits until rows reach the given table. */
    private void fetch(String section, android.net.Uri table) {
        QueryFactory.getInstance().fetchArticles(app, section, 10, 0);
        assertTrue("nothing in " + table, Host.until(() -> {
            try (Cursor c = app.getContentResolver().query(table, null, null, null, null)) {
                return c != null && c.getCount() > 0;
            }
        }, 20000));
    }

    /** Connects the cast device in the living room, as selecting its route does. */
    private CastDevice connect() {
        MediaRouter.connectDevice("salon", "Téléviseur du salon");
        return CastDevice.getFromBundle(MediaRouter.getInstance(app).getSelectedRoute().getExtras());
    }

    private static String lastReceived(CastDevice device) {
        List<String> received = device.getReceivedMessages();
        return received.isEmpty() ? "" : received.get(received.size() - 1);
    }

    @Test
    public void articleDetailCastsTheArticleOnScreen() {
        fetch("2", CFContract.Article.contentUri);
        ActivitySADetail.start(app, 20, 0, "2", 0L, "Football", false, 0xff2e7d32);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<ActivitySADetail> detail = Robolectric.buildActivity(ActivitySADetail.class, intent).setup();

        final CastDevice device = connect();
        await(() -> lastReceived(device).contains("Clermont Foot s\\u0027impose face à Grenoble"));
        assertTrue(device.getReceivedMessages().toString(), lastReceived(device).contains("Clermont Foot s\\u0027impose face à Grenoble"));

        detail.pause().stop().destroy();
        await(() -> !lastReceived(device).contains("Grenoble"));
        assertTrue(device.getReceivedMessages().toString(), !lastReceived(device).contains("Grenoble"));
    }

    @Test
    public void galleryCastsThePhotoOnScreen() {
        fetch("50", CFContract.Image.contentUri);
        ActivityPhotosArticles.start(app, 401, 1, "En images");
        ActivityPhotosArticles gallery = Robolectric.buildActivity(ActivityPhotosArticles.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        final CastDevice device = connect();
        await(() -> lastReceived(device).contains("photo-cf-2.png"));
        assertTrue(device.getReceivedMessages().toString(), lastReceived(device).contains("Le premier but (2/4)"));

        ((ViewPager) gallery.findViewById(R.id.detail_photo_viewpager)).setCurrentItem(2);
        await(() -> lastReceived(device).contains("(3/4)"));
        assertTrue(device.getReceivedMessages().toString(), lastReceived(device).contains("(3/4)"));
    }

    @Test
    public void videoScreenCastsItsUrl() {
        String url = "http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/videos/v601.mp4";
        Robolectric.buildActivity(ActivityVideosDetail.class, ActivityVideosDetail.newIntent(app, url, "Résumé", "")).setup();
        final CastDevice device = connect();
        await(() -> device.getReceivedMessages().contains("load " + url));
        assertTrue(device.getReceivedMessages().toString(), device.getReceivedMessages().contains("load " + url));
    }
}
