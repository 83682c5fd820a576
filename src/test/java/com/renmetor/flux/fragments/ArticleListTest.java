/*
 * Robolectric tests of the home screen's two list tabs, the article list and the breaking-news
 * list, filled from a local StubServer, plus helpers other tests share: openHome builds the home
 * activity, await polls a condition while running the main looper and service queue, tab finds a
 * tab fragment once its list has rows, and uids reads each row's uid. Tests stop and restart the
 * server mid-test to force failed fetches, error footers and retries. Each restart reassigns the
 * server field, so tearDown stops whichever server is running.
 */
package com.renmetor.flux.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renmetor.flux.Host;
import com.renmetor.flux.activities.ActivitySADetail;
import com.renmetor.flux.activities.ActivitySAArticleList;
import com.renmetor.flux.adapter.AdapterArticlesSA;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page's tabs: the article list and the breaking-news list, filled from the server. */
@RunWith(RobolectricTestRunner.class)
public class ArticleListTest {

    /**
     * Reassigned when a test restarts the server, so tearDown always stops the current one.
     */
    private StubServer server;
    private ActivitySAArticleList home;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
        home = openHome();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The main screen of a freshly started app, as the splash leaves it: pages imported from the
     * assets, then the list activity, in a new process.
     */
    static ActivitySAArticleList openHome() throws Exception {
        Host.newProcess();
        // Pages are imported before the activity is built, since its tabs are shown for those
        // pages.
        PageSectionsHelperSA.importAllFromAssets(RuntimeEnvironment.getApplication(), false);
        // setup() runs the activity through create, start and resume, so its fragments exist when
        // it is returned.
        return Robolectric.buildActivity(ActivitySAArticleList.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivitySAArticleList.class)).setup().get();
    }

    /** Host.until with the clock moving on; service intents without a component (billing's bind) are dropped. */
    static boolean await(BooleanSupplier done) {
        // A 20-second wall-clock budget; a condition that is already true returns after the first
        // round.
        long end = System.currentTimeMillis() + 20000;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (true) {
            // Moves the main looper's clock on 100 ms each round, running posted and delayed tasks
            // due in that time without real waiting.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            List<Intent> keep = new ArrayList<>();
            // Robolectric records started services instead of running them; each round drains that
            // queue. Kept intents are started again only after the drain, because starting one
            // inside the loop would put it back on the queue being read and the loop would never
            // end.
            for (Intent i; (i = app.getNextStartedService()) != null; ) {
                if (i.getComponent() != null) {
                    keep.add(i);
                }
            }
            for (Intent i : keep) {
                RuntimeEnvironment.getApplication().startService(i);
            }
            // A zero budget checks once and leaves the waiting to this loop, which runs the looper
            // between checks.
            if (Host.until(done, 0)) {
                return true;
            }
            // Checked after the condition, so a condition that turns true in the last round still
            // passes.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // A short real sleep gives background fetches from the stub server time to
                // deliver.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
    }

    /** The home page's tab fragment of the given class, once its list has rows. */
    static <T extends ListFragment> T tab(ActivitySAArticleList home, Class<T> type) {
        // A one-element array, because the lambda can only capture effectively final locals.
        final Object[] found = new Object[1];
        assertTrue("no rows in " + type.getSimpleName(), await(() -> {
            // The tabs are child fragments of the page in the frame container, so the activity's
            // own fragment manager would not list them.
            Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.frame_layout_container);
            if (page == null) {
                return false;
            }
            for (Fragment f : page.getChildFragmentManager().getFragments()) {
                // A list with an adapter but no rows does not count, so callers can click or read
                // rows right away.
                if (type.isInstance(f) && ((ListFragment) f).getListAdapter() != null && ((ListFragment) f).getListAdapter().getCount() > 0) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        }));
        // Reached only after the assertion passed, so found[0] is set.
        return type.cast(found[0]);
    }

    static List<Long> uids(ListFragment list) {
        List<Long> uids = new ArrayList<>();
        ListAdapter adapter = list.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are the adapter's cursor, moved to row i, so the uid is read before moving to
            // the next row.
            Cursor c = (Cursor) adapter.getItem(i);
            uids.add(c.getLong(c.getColumnIndex("uid")));
        }
        return uids;
    }

    /** The row view the list shows at position, laid out as the adapter builds it. */
    private static View row(ListView listView, int position) {
        // Builds a fresh row with a null convertView, independent of what the ListView has laid
        // out, so rows off screen work too.
        return listView.getAdapter().getView(position, null, listView);
    }

    @Test
    public void homeListShowsServerRowsInTheirLayoutsWithPublireportage() {
        FragmentSAArticleListItem list = tab(home, FragmentSAArticleListItem.class);
        List<Long> uids = uids(list);
        // Newest first; 101 is the "main" row, 103 a "most read" row; the publireportage at position 3.
        assertEquals(Long.valueOf(101), uids.get(0));
        assertEquals(Long.valueOf(301), uids.get(2));
        // View type 1 is the main row's layout, 2 the most-read layout and 0 an ordinary row.
        assertEquals(1, list.getListAdapter().getItemViewType(0));
        assertEquals(2, list.getListAdapter().getItemViewType(uids.indexOf(103L)));
        assertEquals(0, list.getListAdapter().getItemViewType(1));

        // Row 1 is an ordinary row, which must show a title, a date, a section and an image view.
        View first = row(list.getListView(), 1);
        assertEquals("LIGUE 1 : LE CLASSEMENT APRÈS LA 20E JOURNÉE", ((TextView) first.findViewById(R.id.ListItem_TextView_Titre)).getText().toString().trim());
        assertFalse(((TextView) first.findViewById(R.id.textview_date)).getText().toString().isEmpty());
        assertFalse(((TextView) first.findViewById(R.id.textview_section)).getText().toString().isEmpty());
        assertTrue(first.findViewById(R.id.ListItem_ImageView_Article) != null);
    }

    @Test
    public void rowWhosePageHasNoTitleShowsNoSection() {
        // Only the columns this test gives; the second row has a null page title and layout 0.
        MatrixCursor rows = new MatrixCursor(new String[]{"_id", "titre_article", "titre_page", "mise_en_forme", "image_url"});
        rows.addRow(new Object[]{1, "À la une", "Football", 1, null});
        rows.addRow(new Object[]{2, "Sans page", null, 0, null});
        // The adapter builds row 1 directly; home serves only as the context.
        View row = new AdapterArticlesSA(home, rows, false, 100, null).getView(1, null, new ListView(home));
        // A null page title must give an empty section text, not the word "null".
        assertEquals("", ((TextView) row.findViewById(R.id.textview_section)).getText().toString());
    }

    @Test
    public void pullToRefreshReloadsAndEndOfListLoadsNextPage() {
        final FragmentSAArticleListItem list = tab(home, FragmentSAArticleListItem.class);
        // The next page (older articles) arrives when the end of the list comes into view.
        list.getListView().setSelection(list.getListAdapter().getCount() - 1);
        assertTrue("next page not loaded " + uids(list), await(() -> uids(list).contains(117L)));

        // A pull to refresh fetches the first page again: a row lost locally is stored anew.
        RuntimeEnvironment.getApplication().getContentResolver().delete(CFContract.MiseEnForme.contentUri, "uid_article=?", new String[]{"102"});
        assertFalse(stored(102));
        list.onRefresh();
        assertTrue("refresh did not reload", await(() -> stored(102) && uids(list).contains(102L)));
    }

    private static boolean stored(long uid) {
        // The cursor is closed before returning so repeated polling does not leave cursors open.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CFContract.MiseEnForme.contentUri, null, "uid_article=?", new String[]{Long.toString(uid)}, null);
        boolean found = c.getCount() > 0;
        c.close();
        return found;
    }

    @Test
    public void failedNextPageShowsErrorFooterAndRetryLoadsIt() throws Exception {
        final FragmentSAArticleListItem list = tab(home, FragmentSAArticleListItem.class);
        // Stopped before scrolling, so the next-page fetch fails.
        server.stop();
        list.getListView().setSelection(list.getListAdapter().getCount() - 1);
        // The failure reloads the stored rows (which recomputes hasMore); the error footer with its
        // retry button stays the list's last row after that.
        assertTrue("no error", await(() -> list.loadError && !list.hasMore));
        // One more idle lets the footer added after the reload settle.
        ShadowLooper.idleMainLooper();
        final ListView listView = list.getListView();
        // Exactly one footer: the error footer.
        assertEquals(1, listView.getFooterViewsCount());
        // The ListView's adapter wraps the list's own with its footer, so its last index is the
        // footer; the button is compared by identity with the list's errorButton.
        assertTrue(listView.getAdapter().getView(listView.getAdapter().getCount() - 1, null, listView).findViewById(R.id.errorfooter_Button) == list.errorButton);
        // The page is asked for again and fails again: it stays the page the retry asks for.
        list.fetchPage();
        // isLoading turning false means the second failed fetch has finished.
        assertTrue(await(() -> !list.isLoading));

        server = StubServer.start(StubServer.DEFAULT_PORT);
        list.errorButton.performClick();
        // A successful retry loads 117 and removes the error footer.
        assertTrue("retry did not load", await(() -> uids(list).contains(117L) && listView.getFooterViewsCount() == 0));
    }

    @Test
    public void serverDownAtFirstStartEndsOnNoData() throws Exception {
        // Stopped right after openHome, so the first fetch fails with nothing stored.
        server.stop();
        // Nothing is stored yet: the failed fetch ends on the no-data text instead of fetching again.
        assertTrue("still loading", await(() -> {
            Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.frame_layout_container);
            // The page may not exist yet; an empty list makes the check return false.
            for (Fragment f : page == null ? new ArrayList<Fragment>() : page.getChildFragmentManager().getFragments()) {
                if (f instanceof FragmentSAArticleListItem && f.getView() != null) {
                    // The empty text shown and the progress hidden mean loading has ended.
                    return f.getView().findViewById(R.id.ListContent_empty_TextView).isShown()
                            && !f.getView().findViewById(R.id.LinearLayout_ViewGroup_ProgressContainer).isShown();
                }
            }
            return false;
        }));
        // The breaking-news tab shows its list with the error footer, whose retry lists the alerts.
        final FragmentBreakingNews[] news = new FragmentBreakingNews[1];
        assertTrue("no retry", await(() -> {
            // No null check: the previous wait only passed once this page existed.
            for (Fragment f : home.getSupportFragmentManager().findFragmentById(R.id.frame_layout_container).getChildFragmentManager().getFragments()) {
                if (f instanceof FragmentBreakingNews && ((FragmentBreakingNews) f).getListView().getAdapter() != null) {
                    news[0] = (FragmentBreakingNews) f;
                }
            }
            return news[0] != null && news[0].loadError;
        }));
        // One second of looper time lets the posted footer and visibility updates apply.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ListView listView = news[0].getListView();
        assertTrue(listView.isShown());
        assertTrue(listView.getAdapter().getView(listView.getAdapter().getCount() - 1, null, listView).findViewById(R.id.errorfooter_Button) == news[0].errorButton);
        server = StubServer.start(StubServer.DEFAULT_PORT);
        news[0].errorButton.performClick();
        // currentPage 1 after the retry means page 0 was loaded.
        assertTrue("retry failed", await(() -> news[0].currentPage == 1 && !news[0].loadError && listView.getFooterViewsCount() == 0));
        // Android tells the list's own uri of the alerts stored under the article uri; Robolectric
        // tells only the uri that changed.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(CFContract.Article.buildBreakingNewsSaUri(), null);
        // The four alerts the server holds.
        assertTrue("retry did not list the alerts", await(() -> uids(news[0]).size() == 4));
    }

    @Test
    public void breakingNewsTabListsRefreshesAndOpensDetail() throws Exception {
        final FragmentBreakingNews news = tab(home, FragmentBreakingNews.class);
        assertEquals(Long.valueOf(201), uids(news).get(0));
        assertEquals(4, uids(news).size());
        // Saved so the refresh and retry can be compared against it.
        int page = news.currentPage;
        news.onRefresh();
        assertTrue(await(() -> news.getListView().getVisibility() == View.VISIBLE && uids(news).size() == 4));
        // The refresh reloaded page 0: the next page to ask is unchanged.
        assertEquals(page, news.currentPage);
        // A failed refresh gives the list back, with its error footer.
        server.stop();
        news.onRefresh();
        // The list is shown again with exactly one footer.
        assertTrue("no error", await(() -> news.loadError && news.getListView().isShown() && news.getListView().getFooterViewsCount() == 1));
        server = StubServer.start(StubServer.DEFAULT_PORT);
        // Its retry, answered, moves on to the next page.
        news.errorButton.performClick();
        // A retry after the failed refresh moves currentPage on by one.
        assertTrue("retry did not advance", await(() -> news.currentPage == page + 1 && news.getListView().getFooterViewsCount() == 0));

        // Each row opens its own alert, the rows after the page's publireportage (position 3) too.
        List<Long> rows = uids(news);
        Activity second = null;
        for (int i = 0; i < rows.size(); i++) {
            news.getListView().performItemClick(null, i, 0);
            // Each click starts a new detail screen from home, built and returned by Host.next.
            final Activity detail = Host.next(home);
            assertEquals(ActivitySADetail.class, detail.getClass());
            // is_bn marks the detail as opened from the breaking-news list.
            assertTrue(detail.getIntent().getBooleanExtra("is_bn", false));
            final long uid = rows.get(i);
            assertTrue("row " + i + " not at its alert", await(() -> ArticleDetailTest.current(detail) != null && ArticleDetailTest.current(detail).uid == uid));
            // Keeps the detail opened from row 1 for the swipe check below.
            second = i == 1 ? detail : second;
        }
        // A swipe from the second alert reaches the third, not the publireportage.
        final Activity detail = second;
        ArticleDetailTest.pager(detail).setCurrentItem(2);
        assertTrue("swipe not at the next alert", await(() -> ArticleDetailTest.current(detail).uid == rows.get(2)));
    }
}
