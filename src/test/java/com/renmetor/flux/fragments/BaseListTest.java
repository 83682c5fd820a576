/*
 * Drives the app's list screen end to end under Robolectric, starting each test from the splash
 * activity through open() and then using the pager, ticker, toolbar menus and drawer. A StubServer
 * is started before each test and stopped after it on a fixed port, so the app's requests always
 * get an answer. The static helpers find views and fragments by resource id and return null or -1
 * instead of throwing, so they can sit inside polling conditions; CommunesTest reuses them. Most
 * checks poll with await instead of asserting at once, because loaders and network calls finish
 * asynchronously.
 */
package com.renmetor.flux.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.renmetor.flux.Host;
import com.renmetor.flux.activities.ActivityArticleList;
import com.renmetor.flux.activities.ActivityGestionSections;
import com.renmetor.flux.activities.ActivityListeBreakingNews;
import com.renmetor.flux.activities.ActivitySearch;
import com.renmetor.flux.activities.ActivitySplash;
import com.renmetor.flux.adapter.AdapterViewPagerListDetail;
import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.model.Article;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The base program's list screen, from its launcher: pager, ticker, menus, drawer pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CFApplication.class)
public class BaseListTest {

    /**
     * Created in setUp and stopped in tearDown, so each test gets its own server on
     * StubServer.DEFAULT_PORT.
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
     * Polls the condition through Host.until with a limit of 20000 and returns the outcome;
     * callers wrap it in assertTrue so a timeout fails the test with a message instead of passing
     * silently.
     */
    static boolean await(BooleanSupplier done) {
        return Host.until(done, 20000);
    }

    /** The base program as a user starts it: its launcher imports the pages, then opens the list. */
    static ActivityArticleList open() throws Exception {
        // Host.newProcess is called before any activity is built, so the splash starts from the
        // state it sets up.
        Host.newProcess();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // The splash finishing itself is the only signal this code waits on before taking the next
        // activity.
        assertTrue("splash not finished", await(splash::isFinishing));
        // Host.next(splash) is cast straight to the list activity, so if the splash opens any
        // other activity this throws ClassCastException.
        ActivityArticleList list = (ActivityArticleList) Host.next(splash);
        // The pager is inside a fragment that is added later, and pager() returns null until that
        // fragment's view exists; both the view and its adapter are awaited.
        assertTrue("pager not built", await(() -> pager(list) != null && pager(list).getAdapter() != null));
        return list;
    }

    /**
     * Returns null instead of throwing while the container holds another fragment (the drawer's
     * settings or contribution screens) or the page fragment has no view yet, so await conditions
     * can call it repeatedly.
     */
    static ViewPager pager(Activity list) {
        Fragment f = ((FragmentActivity) list).getSupportFragmentManager().findFragmentById(R.id.frame_layout_container);
        return f instanceof FragmentArticleList && f.getView() != null ? (ViewPager) f.getView().findViewById(R.id.viewpager_listarticles) : null;
    }

    /** The fragment the pager shows as its current page. */
    static Fragment shown(Activity list) {
        // The pages are child fragments of the container fragment, and the current one is taken to
        // be the one whose menu is visible; this relies on the pager marking only its current page
        // as menu-visible.
        Fragment pages = ((FragmentActivity) list).getSupportFragmentManager().findFragmentById(R.id.frame_layout_container);
        // The child fragment list can contain null slots, hence the null check below.
        for (Fragment f : pages.getChildFragmentManager().getFragments()) {
            if (f != null && f.isMenuVisible() && f.getView() != null) {
                return f;
            }
        }
        // Null when no page has a view, for example while the pager is being rebuilt.
        return null;
    }

    /** Swipes the pager by the given number of pages and waits for the page's list rows. */
    static Fragment swipe(Activity list, int by) {
        // No bounds check here: the offset is added to the current index and ViewPager clamps it
        // to the adapter's range.
        ViewPager pager = pager(list);
        pager.setCurrentItem(pager.getCurrentItem() + by);
        // A page that is not a ListFragment, or that has no rows, never satisfies this, so the
        // assert fails after the timeout.
        assertTrue(await(() -> shown(list) instanceof android.support.v4.app.ListFragment
                && ((android.support.v4.app.ListFragment) shown(list)).getListAdapter() != null
                && ((android.support.v4.app.ListFragment) shown(list)).getListAdapter().getCount() > 0));
        // Looked up again instead of reused from the condition, because page fragments can be
        // recreated.
        return shown(list);
    }

    /**
     * Returns performIdentifierAction's result, which is false when the id is not in the toolbar
     * menu or nothing handled it.
     */
    static boolean menu(Activity activity, int id) {
        // The condition is never true, so Host.until only waits up to 200; this gives the toolbar
        // menu time to be inflated or updated before the item is looked up.
        Host.until(() -> false, 200);
        return ((Toolbar) activity.findViewById(R.id.container_toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Casts the switcher's current view to TextView, so the ticker's factory must build TextViews.
     */
    static CharSequence text(TextSwitcher ticker) {
        return ((TextView) ticker.getCurrentView()).getText();
    }

    /** The article a detail pager shows. */
    static long currentArticle(Activity detail) {
        // Returns -1 while the detail pager or its adapter is missing, so the result can be
        // polled.
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager_detailarticle);
        if (pager == null || pager.getAdapter() == null) {
            return -1;
        }
        // Rebuilds the tag that FragmentPagerAdapter gives its fragments from the view id and the
        // item id; a pager with id 5 showing item id 201 gives "android:switcher:5:201".
        Fragment f = ((FragmentActivity) detail).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + ((FragmentPagerAdapter) pager.getAdapter()).getItemId(pager.getCurrentItem()));
        // Takes the uid of the Article serialized under "arg_article", or -1 when the fragment or
        // that argument is absent.
        return f != null && f.getArguments() != null && f.getArguments().getSerializable("arg_article") != null
                ? ((Article) f.getArguments().getSerializable("arg_article")).uid : -1;
    }

    @Test
    public void pagesWithDotsDrawerAndRotatingTickerOpeningBreakingNews() throws Exception {
        ActivityArticleList list = open();
        LinearLayout dots = (LinearLayout) list.findViewById(R.id.linearlayout_indexer);
        ListView drawer = (ListView) list.findViewById(R.id.left_drawer);
        // À la une, Football, Rugby, Communes; then contribution and settings (+ the logo header).
        assertEquals(4, dots.getChildCount());
        // With the header row at position 0, the four pages fill rows 1 to 4 and contribution and
        // settings fill rows 5 and 6.
        assertEquals(7, drawer.getAdapter().getCount());

        // One swipe from the first page lands on the second page, whose drawer row is 2 because
        // the header sits at row 0; this checks that the drawer follows the pager.
        FragmentArticleListItem football = (FragmentArticleListItem) swipe(list, 1);
        assertEquals("20", football.getArguments().getString("UID_PAGE"));
        assertEquals(2, drawer.getCheckedItemPosition());
        assertEquals("Football", list.getSupportActionBar().getTitle());

        // The fragment's textSwitcher field is read directly.
        final TextSwitcher ticker = football.textSwitcher;
        assertTrue("no ticker", await(() -> ticker.isShown() && text(ticker).length() > 0));
        final String first = text(ticker).toString();
        // The text must change within the timeout, which proves the ticker moves on to another
        // item instead of showing a single one.
        assertTrue("ticker does not rotate", await(() -> !text(ticker).toString().equals(first)));

        ticker.performClick();
        // Clicking the ticker starts the breaking-news detail, taken as the next activity.
        Activity news = Host.next(list);
        assertEquals(ActivityListeBreakingNews.class, news.getClass());
        // The two breaking news of the page (201, 203), opened at the one the ticker showed.
        assertTrue(await(() -> currentArticle(news) == 201 || currentArticle(news) == 203));
        // Whichever of the two alerts opened first, the other one becomes the target.
        final long other = currentArticle(news) == 201 ? 203 : 201;
        ViewPager pager = (ViewPager) news.findViewById(R.id.viewpager_detailarticle);
        // 1 - current flips between index 0 and index 1, which is valid because the pager holds
        // exactly the two alerts.
        pager.setCurrentItem(1 - pager.getCurrentItem());
        assertTrue(await(() -> currentArticle(news) == other));

        // Other articles swapped in: the pager shows one of them, not the alert it held.
        ((AdapterViewPagerListDetail) pager.getAdapter()).swapCursor(RuntimeEnvironment.getApplication().getContentResolver()
                .query(CFContract.Article.contentUri, null, "uid IN (101,102)", null, null));
        // Passes only if the shown fragment is rebuilt from the new cursor; a page kept from the
        // old alerts would still report 201 or 203.
        assertTrue(await(() -> currentArticle(news) == 101 || currentArticle(news) == 102));
    }

    /**
     * Reads the section's "selected" column straight from the content provider; the result of
     * moveToFirst is ignored, so the section row must exist.
     */
    private static boolean selected(long section) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CFContract.Section.contentUri, null,
                "uid=?", new String[]{Long.toString(section)}, null);
        c.moveToFirst();
        boolean selected = c.getInt(c.getColumnIndex("selected")) == 1;
        c.close();
        return selected;
    }

    private static ActivityController<ActivityGestionSections> openSections(ActivityArticleList list) {
        // The menu starts the sections screen through an intent, which Robolectric records instead
        // of launching; that intent is replayed into a controller so the test can drive the
        // screen's lifecycle.
        assertTrue(menu(list, R.id.menu_actionbar_sections));
        ActivityController<ActivityGestionSections> sections = Robolectric.buildActivity(ActivityGestionSections.class,
                shadowOf(list).getNextStartedActivity()).setup();
        final ViewGroup rows = (ViewGroup) sections.get().findViewById(R.id.linearlayout_gestion_sections);
        // Three rows stand for the current page's three sections, the uids in "2-21-22".
        assertTrue(await(() -> rows.isShown() && rows.getChildCount() == 3));
        return sections;
    }

    /**
     * The row index follows the layout order; row 2 is the section with uid 22, which selected(22)
     * checks.
     */
    private static CheckBox box(Activity sections, int row) {
        ViewGroup rows = (ViewGroup) sections.findViewById(R.id.linearlayout_gestion_sections);
        return (CheckBox) rows.getChildAt(row).findViewById(R.id.checkbox_selected_section);
    }

    /**
     * The current page's selected-section uids joined by dashes, such as "2-21-22"; null when no
     * page is shown.
     */
    private static String shownSections(ActivityArticleList list) {
        Fragment f = shown(list);
        return f == null ? null : f.getArguments().getString("UIDS_SECTIONS_SELECTED");
    }

    @Test
    public void sectionsMenuSavesOrCancelsAndSearchMenuOpensSearch() throws Exception {
        final ActivityArticleList list = open();
        swipe(list, 1);
        // The second page starts with all three of its sections.
        assertEquals("2-21-22", shownSections(list));

        // Uncheck "Ligue 1" and save: stored, and the page's list reloads with the two others.
        ActivityGestionSections sections = openSections(list).get();
        box(sections, 2).performClick();
        // actionMode is private in FragmentGestionSection, so it is read by reflection; clicking
        // the checkbox starts the mode whose menu holds the validate item.
        Field f = FragmentGestionSection.class.getDeclaredField("actionMode");
        f.setAccessible(true);
        ActionMode mode = (ActionMode) f.get(sections.getSupportFragmentManager().findFragmentById(R.id.layout_container));
        assertTrue(mode.getMenu().performIdentifierAction(R.id.menu_reglages_valider, 0));
        // The save finishes asynchronously, so the provider is polled.
        assertTrue("not saved", await(() -> !selected(22)));
        sections.onBackPressed();
        // After going back, the page is rebuilt with its arguments, and dropping uid 22 turns
        // "2-21-22" into "2-21".
        assertTrue("list not reloaded", await(() -> "2-21".equals(shownSections(list))));

        // Check it again and leave without saving: the old choice stays.
        sections = openSections(list).get();
        // The reopened screen reflects the stored choice, so the box for 22 starts unchecked.
        assertTrue(!box(sections, 2).isChecked());
        box(sections, 2).performClick();
        sections.onBackPressed();
        // A fixed wait gives any unwanted write time to land, so the next assert shows that
        // leaving without saving stored nothing.
        Host.until(() -> false, 500);
        assertTrue(!selected(22));
        assertTrue(await(() -> "2-21".equals(shownSections(list))));

        // Check it again, save and leave at once: the save, running once the screen is gone, is stored.
        List<Runnable> saves = new ArrayList<>();
        // Queues AsyncTask work in the list instead of running it, so the save can be held back
        // until the screen is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(saves::add);
        ActivityController<ActivityGestionSections> leaving = openSections(list);
        box(leaving.get(), 2).performClick();
        mode = (ActionMode) f.get(leaving.get().getSupportFragmentManager().findFragmentById(R.id.layout_container));
        assertTrue(mode.getMenu().performIdentifierAction(R.id.menu_reglages_valider, 0));
        leaving.get().onBackPressed();
        // Takes the screen all the way to destroyed before any queued task runs.
        leaving.pause().stop().destroy();
        // Runs the held save only now, to show that it still writes after its screen is gone.
        saves.forEach(Runnable::run);
        assertTrue("not saved", await(() -> selected(22)));

        assertTrue(menu(list, R.id.menu_actionbar_search));
        Activity search = Host.next(list);
        assertEquals(ActivitySearch.class, search.getClass());
        // The search screen receives the uid of the page shown, "20", because the pager is still
        // on the second page.
        assertEquals("20", search.getIntent().getStringExtra("uid_page"));
    }

    @Test
    public void drawerOpensContributionAndSettings() throws Exception {
        ActivityArticleList list = open();
        ListView drawer = (ListView) list.findViewById(R.id.left_drawer);
        // A row first used for the contribution page, whose separator has top padding, has none once reused for the first page.
        View reused = drawer.getAdapter().getView(1, drawer.getAdapter().getView(5, null, drawer), drawer);
        assertEquals(0, reused.findViewById(R.id.relative_layout_header_sliding).getPaddingTop());
        // Row 6 is the settings entry, which replaces the pager fragment in the container.
        drawer.performItemClick(null, 6, 0);
        assertTrue(await(() -> list.getSupportFragmentManager().findFragmentById(R.id.frame_layout_container) instanceof FragmentReglages));
        assertTrue(list.findViewById(R.id.frame_layout_container).isShown());
        drawer.performItemClick(null, 5, 0);
        assertTrue(await(() -> list.getSupportFragmentManager().findFragmentById(R.id.frame_layout_container) instanceof FragmentEnvoiPhotoVideo));
        // Row 2 brings the pager back and shows the second page again, checked through its
        // UID_PAGE of "20".
        drawer.performItemClick(null, 2, 0);
        assertTrue(await(() -> pager(list) != null && shown(list) instanceof FragmentArticleListItem
                && "20".equals(shown(list).getArguments().getString("UID_PAGE"))));
    }
}
