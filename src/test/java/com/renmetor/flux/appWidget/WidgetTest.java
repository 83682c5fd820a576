/*
 * Exercises CFAppWidgetProvider without a launcher. Each test binds widget id 7 to the provider in
 * the shadow AppWidgetManager, sends it the enabled and update broadcasts, and reads the rendered
 * texts back through the shadow's view for that id. The provider loads from the stub server, so
 * every display check is polled with await. One test sets an unreadable page colour and forces
 * garbage collection while loading. The other follows rotation by button and by timer, opens the
 * article a tap leads to, and checks that disabling leaves no main-looper task scheduled.
 */
package com.renmetor.flux.appWidget;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renmetor.flux.Host;
import com.renmetor.flux.activities.ActivityDetailPush;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.utils.PageSectionsHelperSA;
import com.renmetor.sportsauvergne.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import server.StubServer;

import static com.renmetor.flux.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget: added it shows the home section's newest article, then rotates; a tap opens the article. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private StubServer server;
    private Application app;
    private ShadowAppWidgetManager widgets;
    /**
     * The one widget id every bind and broadcast uses; any value works as long as they agree.
     */
    private final int id = 7;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        PageSectionsHelperSA.importAllFromAssets(app, false);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The launcher's broadcast, to a new receiver instance as Android makes one per broadcast. */
    private void broadcast(Intent intent) {
        // Every intent gets the id array added here, so callers pass only the action.
        new CFAppWidgetProvider().onReceive(app, intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
    }

    private String shown(int viewId) {
        View v = widgets.getViewFor(id);
        // Null while no view has been rendered for the id, which keeps await polling instead of
        // throwing.
        return v == null ? null : ((TextView) v.findViewById(viewId)).getText().toString();
    }

    @Test
    public void unreadablePageColourAndCollectedImageTargetStillShowTheArticle() {
        ContentValues page = new ContentValues();
        // A non-numeric colour is written to page 20 before the widget first draws.
        page.put("color", "vert");
        app.getContentResolver().update(CFContract.Page.contentUri, page, "uid=?", new String[]{"20"});
        widgets.bindAppWidgetId(id, new ComponentName(app, CFAppWidgetProvider.class));
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        // Garbage collected while the article's picture downloads.
        assertTrue("not shown", await(() -> {
            // Collecting on every poll makes garbage collection happen while the article's picture
            // is still downloading.
            System.gc();
            return "Clermont Foot s'impose face à Grenoble".equals(shown(R.id.appwidget_textview_title));
        }));
        assertEquals("Football", shown(R.id.appwidget_textview_section));
    }

    @Test
    public void addedItShowsTheHomeArticlesAndRotates() {
        widgets.bindAppWidgetId(id, new ComponentName(app, CFAppWidgetProvider.class));
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        String first = "Clermont Foot s'impose face à Grenoble";
        assertTrue("not shown", await(() -> first.equals(shown(R.id.appwidget_textview_title))));
        assertEquals("Football", shown(R.id.appwidget_textview_section));
        assertTrue(shown(R.id.appwidget_textview_date).length() > 0);

        widgets.getViewFor(id).findViewById(R.id.appwidget_imageview_next).performClick();
        String second = "Ligue 1 : le classement après la 20e journée";
        assertTrue("next did not rotate", await(() -> second.equals(shown(R.id.appwidget_textview_title))));

        // A tap opens the article shown (a picture, no gallery) with its text.
        widgets.getViewFor(id).findViewById(R.id.appwidget_framelayout).performClick();
        // The shadow application records the started intent instead of launching it, so the
        // activity is built by hand from it next.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityDetailPush.class.getName(), open.getComponent().getClassName());
        // The article id must be that of the title shown after one rotation; 0 is the default
        // returned when the extra is absent.
        assertEquals(102L, open.getLongExtra("uid_article_push", 0));
        final Activity detail = Robolectric.buildActivity(ActivityDetailPush.class, open).setup().get();
        assertTrue("article not shown", await(() -> Host.webShows(detail.getWindow().getDecorView(), "Le classement complet")));
        // Ten seconds of main-looper time must fire the widget's timer and move it to the third
        // title.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        String third = "Exclusif : les confidences du président de l'ASM";
        assertTrue("timer did not rotate", await(() -> third.equals(shown(R.id.appwidget_textview_title))));

        // Removed: the rotation stops.
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        // Duration.ZERO means nothing is left queued on the main looper, so disabling cancelled
        // the rotation.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
