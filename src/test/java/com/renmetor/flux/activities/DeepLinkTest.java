/*
 * Checks how the manifest handles browser links against a local stub server. Each test builds a
 * browsable VIEW intent, checks that the package manager resolves it to ActivityDetailDeepLinking,
 * and starts that activity with it. An article URL must show the article's text in a web view,
 * while a section URL must make the activity finish and hand over to the article list. setUp
 * imports pages and sections from assets before each test, and tearDown stops the server so the
 * next test can bind its port again.
 */
package com.renmetor.flux.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.renmetor.flux.Host;
import com.renmetor.flux.utils.PageSectionsHelperSA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A web link on the site's host opens its article; any other link of the site opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        PageSectionsHelperSA.importAllFromAssets(app, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The browser's VIEW intent, resolved through the manifest as Android would. */
    private Intent link(String url) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Flags 0 applies no resolve filtering; when nothing matches, resolveActivity returns
        // null.
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(ActivityDetailDeepLinking.class.getName(), target.activityInfo.name);
        // The explicit component makes Robolectric build exactly the resolved activity, with the
        // original data and category kept.
        return view.setClassName(app, target.activityInfo.name);
    }

    @Test
    public void articleLinkOpensTheArticle() {
        final Activity detail = Robolectric.buildActivity(ActivityDetailDeepLinking.class,
                link("https://www.sportsauvergne.example/rugby/asm-clermont/le-xv-de-depart_a104.html")).setup().get();
        assertTrue("article not shown", Host.await(() -> Host.webShows(detail.getWindow().getDecorView(), "déplacement à Paris")));
    }

    @Test
    public void otherLinkOpensTheMainScreen() {
        Activity detail = Robolectric.buildActivity(ActivityDetailDeepLinking.class,
                link("http://www.sportsauvergne.example/football/")).setup().get();
        // The activity must already be finishing once setup returns, with no waiting, and
        // Host.next must give the article list as what it started.
        assertTrue(detail.isFinishing());
        assertEquals(ActivitySAArticleList.class, Host.next(detail).getClass());
    }
}
