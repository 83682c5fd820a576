/*
 * Follows the launcher to the main list against the stub server and checks what it built. It
 * checks the drawer's page titles in order and that some home-section article title from the
 * server's data is shown. It also checks that provider row counts do not change on a second start.
 * Two more tests destroy the splash partway, once by recreate and once by saving state and
 * starting a new process, and both must still reach ActivitySAArticleList. homeTitles reads the
 * same JSON file the server serves, so the expected titles follow the data.
 */
package com.renmetor.flux.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renmetor.flux.Host;
import com.renmetor.flux.fragments.FragmentSplash;
import com.renmetor.flux.model.Page;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.sportsauvergne.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import server.StubServer;

import static com.renmetor.flux.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher imports the pages, loads the home articles and opens the main list with its drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherReachesMainListWithItsPagesAndHomeArticles() throws Exception {
        final ActivitySASplash splash = Robolectric.buildActivity(ActivitySASplash.class).setup().get();
        assertTrue("splash did not finish", await(splash::isFinishing));

        Activity list = Host.next(splash);
        assertEquals(ActivitySAArticleList.class, list.getClass());

        final ExpandableListView drawer = (ExpandableListView) list.findViewById(R.id.left_drawer);
        // The adapter may not be set yet when the activity is returned, so it is waited for before
        // the groups are read.
        assertTrue("drawer not built", await(() -> drawer.getExpandableListAdapter() != null));
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            pages.add(((Page) adapter.getGroup(i)).titre);
        }
        // The exact list in order: any page added, removed, renamed or moved in the imported data
        // fails here.
        assertEquals(Arrays.asList("Recherche", "À la une", "Football", "Rugby", "Résultats", "Live", "Selfies",
                "Agenda course à pied", "Agenda vélo", "Agenda tennis", "En images", "Réglages"), pages);

        final View content = list.findViewById(R.id.frame_layout_container);
        final Set<String> home = homeTitles();
        // Texts are trimmed and lower-cased to match homeTitles, and one match among all visible
        // texts is enough.
        assertTrue("no home article of the server shown", await(() -> {
            for (String text : texts(content)) {
                if (home.contains(text.trim().toLowerCase(Locale.ROOT))) {
                    return true;
                }
            }
            return false;
        }));

        // a second start imports again without doubling a page, a section or a commune
        int[] before = {rows(CFContract.Page.contentUri), rows(CFContract.Section.contentUri), rows(CFContract.Commune.contentUri)};
        final ActivitySASplash again = Robolectric.buildActivity(ActivitySASplash.class).setup().get();
        assertTrue("second splash did not finish", await(again::isFinishing));
        assertEquals(Arrays.toString(before), Arrays.toString(new int[]{rows(CFContract.Page.contentUri),
                rows(CFContract.Section.contentUri), rows(CFContract.Commune.contentUri)}));
    }

    /** The splash turned before its import and minimum time are over still opens the list. */
    @Test
    public void splashRecreatedBeforeItEndsStillOpensTheList() {
        final ActivityController<ActivitySASplash> splash = Robolectric.buildActivity(ActivitySASplash.class).setup();
        // recreate replaces the activity inside the controller, which is why splash.get() is
        // called again for each check below.
        splash.recreate();
        assertTrue("splash did not finish", await(splash.get()::isFinishing));
        assertEquals(ActivitySAArticleList.class, Host.next(splash.get()).getClass());
    }

    /** The splash restored in a new process after its import, while the home fetch went unanswered, still opens the list. */
    @Test
    public void splashRestoredInANewProcessDuringTheHomeFetchStillOpensTheList() throws Exception {
        ActivityController<ActivitySASplash> splash = Robolectric.buildActivity(ActivitySASplash.class).setup();
        // jsonLoaded is private and is read by reflection to learn when the fragment's import is
        // done.
        java.lang.reflect.Field imported = FragmentSplash.class.getDeclaredField("jsonLoaded");
        imported.setAccessible(true);
        // The splash's fragment sits in layout_container, not in the list's frame container.
        Object fragment = splash.get().getSupportFragmentManager().findFragmentById(R.id.layout_container);
        // the import ends and its minimum time passes, but the recorded home fetch never runs
        long end = System.currentTimeMillis() + 20000;
        // Polls for up to 20 seconds, advancing the main looper by 100 ms each round and sleeping
        // 20 ms of real time so background work can progress.
        while (!imported.getBoolean(fragment) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The splash must still be waiting here, since with the fetch never run it has nothing to
        // finish on.
        assertFalse(splash.get().isFinishing());
        Bundle saved = new Bundle();
        // State is saved while pausing, before the stop and destroy, so the bundle holds what the
        // restored splash will receive.
        splash.pause().saveInstanceState(saved).stop().destroy();
        // Each call removes one started-service record, so the empty loop drains them all,
        // including the fetch request.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // the process dies with the fetch it had not started
        }
        Host.newProcess();

        // setup(saved) hands the bundle to creation and state restore, as for an activity restored
        // by the system.
        ActivityController<ActivitySASplash> restored = Robolectric.buildActivity(ActivitySASplash.class).setup(saved);
        assertTrue("restored splash did not finish", await(restored.get()::isFinishing));
        assertEquals(ActivitySAArticleList.class, Host.next(restored.get()).getClass());
    }

    private static int rows(android.net.Uri uri) {
        // A null projection and selection count every row, and try-with-resources closes the
        // cursor.
        try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Titles (lower case) of the server's articles in the home section 1. */
    private static Set<String> homeTitles() throws Exception {
        Set<String> titles = new HashSet<>();
        // Lower-casing with Locale.ROOT here and in the match keeps the comparison independent of
        // the device locale.
        try (Reader reader = new FileReader(StubServer.DEFAULT_DATA)) {
            for (JsonElement e : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("articles")) {
                JsonObject article = e.getAsJsonObject();
                for (JsonElement section : article.getAsJsonArray("sections")) {
                    // An article counts if any of its section ids is 1; one listed in several
                    // sections still yields one entry, since this is a set.
                    if (section.getAsLong() == 1) {
                        titles.add(article.get("titre").getAsString().toLowerCase(Locale.ROOT));
                    }
                }
            }
        }
        return titles;
    }

    /**
     * Collects every visible TextView's text, empty ones included, depth first; a view that is not
     * VISIBLE drops its whole subtree.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return out;
    }
}
