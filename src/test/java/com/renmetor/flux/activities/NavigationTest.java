/*
 * Drives ActivitySAArticleList directly with intents against the stub server, with pages and
 * sections imported from assets in setUp. The helpers share the work: open builds the activity and
 * waits for a fragment in the main container, and group finds a drawer group by its page title.
 * click taps a packed drawer position and lets the looper run briefly, and shown reads the
 * fragment now in the container. Tests assert on that fragment's type and the action-bar title
 * after each step. The last test controls the lifecycle itself and rewinds ApplicationState's
 * background time by reflection.
 */
package com.renmetor.flux.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.renmetor.flux.Host;
import com.renmetor.flux.application.ApplicationState;
import com.renmetor.flux.fragments.FragmentALaUne;
import com.renmetor.flux.fragments.FragmentArticleDetailItem;
import com.renmetor.flux.fragments.FragmentListesAutres;
import com.renmetor.flux.fragments.FragmentLive;
import com.renmetor.flux.fragments.FragmentReglages;
import com.renmetor.flux.utils.PageSectionsHelperSA;
import com.renmetor.sportsauvergne.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer entries open their screens; a pushed section opens that section; a long absence restarts on the list. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
        // the pages and sections the splash imports
        PageSectionsHelperSA.importAllFromAssets(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void drawerEntriesAndPushedSectionsOpenTheirScreens() {
        // the splash imports the pages and sections into the provider
        ActivitySASplash splash = Robolectric.buildActivity(ActivitySASplash.class).setup().get();
        // The splash is only run to its end here; the list is then opened with a fresh intent
        // instead of being followed from the splash.
        assertTrue("splash did not finish", Host.until(splash::isFinishing, 20000));

        ActivitySAArticleList list = open(new Intent(RuntimeEnvironment.getApplication(), ActivitySAArticleList.class));
        ExpandableListView drawer = (ExpandableListView) list.findViewById(R.id.left_drawer);

        // "Football" (group 2) expanded by its arrow, then its child "Ligue 1" tapped
        int football = group(drawer, "Football");
        // Expanding goes through the activity's own callback rather than the list view, and the
        // child is then addressed by its packed group and child position, which click turns into a
        // flat row.
        list.onGroupExpandedChanged(true, football);
        click(drawer, ExpandableListView.getPackedPositionForChild(football, 1));
        assertTrue(shown(list) instanceof FragmentListesAutres);
        assertEquals("Ligue 1", list.getSupportActionBar().getTitle().toString());

        click(drawer, ExpandableListView.getPackedPositionForGroup(group(drawer, "Live")));
        assertTrue(shown(list) instanceof FragmentLive);
        assertEquals("Live", list.getSupportActionBar().getTitle().toString());

        // an agenda is the article page whose uid its string resource gives
        click(drawer, ExpandableListView.getPackedPositionForGroup(group(drawer, "Agenda vélo")));
        // A copy for the lambda below, since list is reassigned later in this method and a lambda
        // can only capture an effectively final local.
        final ActivitySAArticleList shown = list;
        assertTrue(shown(list) instanceof FragmentArticleDetailItem);
        // The web content loads asynchronously, so the agenda text is polled for up to 20 seconds.
        assertTrue("agenda not loaded", Host.until(() -> Host.webShows(shown(shown).getView(), "Randonnée des volcans"), 20000));

        click(drawer, ExpandableListView.getPackedPositionForGroup(group(drawer, "Réglages")));
        assertTrue(shown(list) instanceof FragmentReglages);
        assertEquals("Réglages", list.getSupportActionBar().getTitle().toString());

        // a pushed section opens that section; an unknown page the home page
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySAArticleList.class);
        // The page uid goes as a long extra and the section uid as a string; the expected screen
        // is the same Ligue 1 list the drawer opened above.
        intent.putExtra("uid_page", 20L).putExtra("uid_page_section", "22");
        list = open(intent);
        assertTrue(shown(list) instanceof FragmentListesAutres);
        assertEquals("Ligue 1", list.getSupportActionBar().getTitle().toString());

        intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySAArticleList.class);
        intent.putExtra("uid_page", 999L);
        // A page uid with no matching page must fall back to the home fragment.
        assertTrue(shown(open(intent)) instanceof FragmentALaUne);
    }

    @Test
    public void homeTabsFollowThePagerItsMenuOpensLiveAndSelfiesAndPagesTakeTheirColour() {
        ActivitySAArticleList list = open(new Intent(RuntimeEnvironment.getApplication(), ActivitySAArticleList.class));
        TabLayout tabs = (TabLayout) list.findViewById(R.id.fragment_a_la_une_tablayout);
        ViewPager pager = Host.find(shown(list).getView(), ViewPager.class);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Vidéos", tabs.getTabAt(2).getText().toString());

        // a tab moves the pager to its section next to the current item; a swipe moves the tabs
        int start = pager.getCurrentItem();
        tabs.getTabAt(2).select();
        // The pager's start item may lie in any run of four, so the expected item is computed from
        // it. start - start % 4 is the first item of that run, plus the tab index; for example,
        // start 8 with tab 2 selected expects item 10.
        assertEquals(start - start % 4 + 2, pager.getCurrentItem());
        // Two items further from start - start % 4 + 2 lands on index 0 of the next run of four,
        // so the tabs must wrap to 0. Example: 10 goes to 12, 12 % 4 is 0, and 12 > 3 shows the
        // pager did not reset.
        pager.setCurrentItem(pager.getCurrentItem() + 2);
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue("pager jumped back to the start", pager.getCurrentItem() > 3);

        // its menu opens the live and the selfies screens
        Toolbar toolbar = (Toolbar) list.findViewById(R.id.container_toolbar);
        // performIdentifierAction runs the item's action as a tap would; each started intent is
        // then taken in order from the shadow, one per item.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_live, 0));
        assertEquals(ActivityLive.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_selfies, 0));
        assertEquals(ActivitySelfies.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        ExpandableListView drawer = (ExpandableListView) list.findViewById(R.id.left_drawer);
        click(drawer, ExpandableListView.getPackedPositionForGroup(group(drawer, "Football")));
        // After the Football page opens, the tab bar inside its fragment must have exactly this
        // ARGB background; the cast requires the background to be a ColorDrawable.
        assertEquals(0xff2e7d32, ((android.graphics.drawable.ColorDrawable) Host.find(shown(list).getView(), TabLayout.class).getBackground()).getColor());
    }

    @Test
    public void backGoesBackInTheWebPageThenLeavesFromTheOpenDrawer() {
        ActivitySAArticleList list = open(new Intent(RuntimeEnvironment.getApplication(), ActivitySAArticleList.class));
        ExpandableListView drawer = (ExpandableListView) list.findViewById(R.id.left_drawer);
        click(drawer, ExpandableListView.getPackedPositionForGroup(group(drawer, "Live")));
        WebView web = Host.find(shown(list).getView(), WebView.class);
        // the page, then a link the user followed in it
        shadowOf(web).pushEntryToHistory(web.getUrl());
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:8765/web/resultats.html");

        // With two history entries, the first back press must be used up by the web view's goBack
        // and leave the activity open.
        list.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(!list.isFinishing());
        // no history left: back opens the drawer (its animation needs frames the host does not
        // draw) and leaves only while the drawer is open
        list.onBackPressed();
        assertTrue(!list.isFinishing());
        ((DrawerLayout) list.findViewById(R.id.drawer_layout)).openDrawer(drawer, false);
        // openDrawer with animate false sets the open state at once, so this is the press that
        // must finish the activity.
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void comingBackAfterTenMinutesRestartsOnTheList() throws Exception {
        ActivityController<ActivitySAArticleList> controller = Robolectric.buildActivity(ActivitySAArticleList.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivitySAArticleList.class)).setup();
        ActivitySAArticleList list = controller.get();
        list.isFirstLaunch(); // the app has been launched before

        // the app goes to the background
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                "com.renmetor.sportsauvergne", android.os.Process.myPid(), null);
        // The process list the activity manager reports is replaced by this single entry for the
        // current pid at background importance.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) list.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        controller.pause().stop();
        // System.currentTimeMillis is the real clock under Robolectric: the background time is moved back instead
        backgroundSince(5 * 60);
        controller.restart().resume();
        // Five minutes away is under the limit, so the same activity stays.
        assertTrue("restarted after 5 minutes", !list.isFinishing());

        controller.pause().stop();
        backgroundSince(11 * 60);
        controller.restart().resume();
        // Eleven minutes is over ten: the activity must finish and start a new list with CLEAR_TOP
        // set in its flags.
        assertTrue("not restarted", list.isFinishing());
        Intent restart = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivitySAArticleList.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * Builds and fully sets up the list with the given intent, then waits up to 20 seconds for any
     * fragment in the main container, failing if none appears.
     */
    private static ActivitySAArticleList open(Intent intent) {
        ActivitySAArticleList list = Robolectric.buildActivity(ActivitySAArticleList.class, intent).setup().get();
        assertTrue("no screen shown", Host.until(() -> shown(list) != null, 20000));
        return list;
    }

    /**
     * lastBackgroundTime is static and counted in seconds since the epoch, so the instance
     * argument is null and the value is now minus the given seconds; 660 reads as eleven minutes
     * ago.
     */
    private static void backgroundSince(long seconds) throws Exception {
        java.lang.reflect.Field field = ApplicationState.class.getDeclaredField("lastBackgroundTime");
        field.setAccessible(true);
        field.setLong(null, System.currentTimeMillis() / 1000L - seconds);
    }

    /**
     * Linear search over the groups by Page title; a missing title throws an AssertionError
     * carrying that title, so the failure names it.
     */
    private static int group(ExpandableListView drawer, String title) {
        for (int i = 0; i < drawer.getExpandableListAdapter().getGroupCount(); i++) {
            if (title.equals(((com.renmetor.flux.model.Page) drawer.getExpandableListAdapter().getGroup(i)).titre)) {
                return i;
            }
        }
        throw new AssertionError(title);
    }

    /**
     * getFlatListPosition maps the packed group or child position to a row index. performItemClick
     * with a null view dispatches through the list's listeners as a tap would, and the 300 ms
     * never-true wait lets the fragment change run.
     */
    private static void click(ExpandableListView drawer, long packed) {
        int flat = drawer.getFlatListPosition(packed);
        drawer.performItemClick(null, flat, drawer.getItemIdAtPosition(flat));
        Host.until(() -> false, 300);
    }

    private static Fragment shown(ActivitySAArticleList list) {
        // Null until a fragment has been placed in the container, which open's wait relies on.
        return list.getSupportFragmentManager().findFragmentById(R.id.frame_layout_container);
    }
}
