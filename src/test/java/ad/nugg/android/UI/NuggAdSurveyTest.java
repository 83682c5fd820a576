/*
 * Starts a local stub server and fakes Play services with a fixed advertising id, opens the survey
 * activity on a page from that server, and simulates the cancel link through the activity's
 * WebViewClient. The check then polls the server until it has recorded a counter for that id.
 */
package ad.nugg.android.UI;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renmetor.flux.PlayServicesHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The survey shows its page; its cancel link reports the finished survey (/fc, counter 99) and closes. */
@RunWith(RobolectricTestRunner.class)
public class NuggAdSurveyTest {

    private static final String AD_ID = "38400000-8cf0-11bd-b23e-10b96e40000d";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
        // Installed before the activity starts, so the advertising id lookup has a service to
        // answer it.
        PlayServicesHost.install(AD_ID);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cancelSendsFcAndCloses() throws Exception {
        String url = "http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/web/sondage.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NuggAdSurveyActivity.class).setData(Uri.parse(url));
        NuggAdSurveyActivity activity = Robolectric.buildActivity(NuggAdSurveyActivity.class, intent).setup().get();

        // Walks from the content view to its first child and then to that child's first child, so
        // the test depends on the web view sitting exactly there in the layout.
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/web/sondage/cancel");
        assertTrue(activity.isFinishing());
        // Polls for up to 15 seconds and runs the main looper on each 20 ms round, since the
        // counter may arrive only after finish.
        long end = System.currentTimeMillis() + 15000;
        while (server.predictionCounter(AD_ID) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(Integer.valueOf(99), server.predictionCounter(AD_ID));
    }
}
