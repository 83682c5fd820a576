package com.renmetor.flux.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renmetor.flux.Host;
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

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import server.StubServer;

import static com.renmetor.flux.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        assertTrue("drawer not built", await(() -> drawer.getExpandableListAdapter() != null));
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            pages.add(((Page) adapter.getGroup(i)).titre);
        }
        assertEquals(Arrays.asList("Recherche", "À la une", "Football", "Rugby", "Résultats", "Live", "Selfies",
                "Agenda course à pied", "Agenda vélo", "Agenda tennis", "En images", "Réglages"), pages);

        final View content = list.findViewById(R.id.frame_layout_container);
        final Set<String> home = homeTitles();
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
        splash.recreate();
        assertTrue("splash did not finish", await(splash.get()::isFinishing));
        assertEquals(ActivitySAArticleList.class, Host.next(splash.get()).getClass());
    }

    private static int rows(android.net.Uri uri) {
        try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Titles (lower case) of the server's articles in the home section 1. */
    private static Set<String> homeTitles() throws Exception {
        Set<String> titles = new HashSet<>();
        try (Reader reader = new FileReader(StubServer.DEFAULT_DATA)) {
            for (JsonElement e : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("articles")) {
                JsonObject article = e.getAsJsonObject();
                for (JsonElement section : article.getAsJsonArray("sections")) {
                    if (section.getAsLong() == 1) {
                        titles.add(article.get("titre").getAsString().toLowerCase(Locale.ROOT));
                    }
                }
            }
        }
        return titles;
    }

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
