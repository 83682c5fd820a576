/*
 * Drives the search screen under Robolectric against a StubServer on the default port.
 * searchAction starts ActivitySearch with a search-action intent and returns its FragmentSearch.
 * The tests then page its list by selecting the last row and polling with Host.await until the row
 * count changes. They stop and restart the server mid-test to make a page fail. searchViewIn and
 * searchesWaiting inspect the window's view tree and the services started on the application, to
 * check what a query submission actually sends.
 */
package com.renmetor.flux.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmetor.flux.Host;
import com.renmetor.flux.activities.ActivitySAArticleList;
import com.renmetor.flux.activities.ActivitySearch;
import com.renmetor.flux.activities.ActivitySearchDetailSA;
import com.renmetor.flux.model.Page;
import com.renmetor.flux.rest.QueryFactory;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.flux.rest.queries.QueryGetArticleSearch;
import com.renmetor.flux.utils.PageSectionsHelperSA;
import com.renmetor.sportsauvergne.R;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;


import java.util.concurrent.TimeUnit;

import server.StubServer;

import static com.renmetor.flux.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Started before every test on the fixed port; tests that stop it reassign this field on
        // restart, so tearDown always stops the live instance.
        server = StubServer.start(StubServer.DEFAULT_PORT);
        // Each test's end unsubscribes QueryFactory, which then keeps finished searches pending.
        if (!EventBus.getDefault().isRegistered(QueryFactory.getInstance())) {
            EventsManager.subscribe(QueryFactory.getInstance());
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setClass gives the action intent an explicit component so Robolectric builds ActivitySearch.
     * setup() runs the whole create/start/resume sequence, so the fragment is already in
     * layout_container on return. The cast assumes the container holds a FragmentSearch.
     */
    private static FragmentSearch searchAction(String query) {
        Intent intent = new Intent("com.google.android.gms.actions.SEARCH_ACTION");
        intent.setClass(RuntimeEnvironment.getApplication(), ActivitySearch.class);
        intent.putExtra("query", query);
        ActivitySearch activity = Robolectric.buildActivity(ActivitySearch.class, intent).setup().get();
        return (FragmentSearch) activity.getSupportFragmentManager().findFragmentById(R.id.layout_container);
    }

    /** "clermont" matches 15 articles on the server, one of them paid (not listed): pages of 10. */
    @Test
    public void searchActionListsResultsPaged() {
        final FragmentSearch search = searchAction("clermont");
        // Pages of 10 with the one paid match left out: the first page shows 10 - 1 = 9 rows and
        // the second adds 5, giving 14.
        assertTrue("no first page", await(() -> search.getListAdapter() != null && search.getListAdapter().getCount() == 9));
        // Position 8 is the last of the 9 rows; reaching the end of the list is what asks for the
        // next page.
        search.getListView().setSelection(8);
        assertTrue("no second page", await(() -> search.getListAdapter().getCount() == 14));
        // articleUids holds all 15 uids, so it keeps the paid article that the adapter does not
        // list.
        assertEquals(15, search.articleUids.size());

        // Opened by the search action, back leads to the app's list screen.
        search.getActivity().onBackPressed();
        // The screen was opened by an intent and not from inside the app, so going back starts
        // ActivitySAArticleList instead of simply finishing.
        assertEquals(ActivitySAArticleList.class.getName(),
                Shadows.shadowOf(search.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A first or next page that fails keeps its error footer, with the retry button, under the list. */
    @Test
    public void failedPageKeepsItsErrorFooter() throws Exception {
        // Stopped before the activity starts, so even the very first page fails.
        server.stop();
        final FragmentSearch search = searchAction("clermont");
        assertTrue("no failure", await(() -> search.loadError && search.getListAdapter() != null));
        // Gives posted main-thread work a second to run, so the footer changes have been applied
        // before the list is inspected.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ListView list = search.getListView();
        assertTrue(list.isShown());
        // The adapter's last position is the footer, and its retry button must be the very
        // instance the fragment holds in errorButton.
        assertTrue(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.errorfooter_Button) == search.errorButton);
        server = StubServer.start(StubServer.DEFAULT_PORT);
        search.errorButton.performClick();
        assertTrue(await(() -> search.getListAdapter().getCount() == 9));
        server.stop();
        // The server is down again, so this scroll to the end makes the next page fail instead of
        // the first.
        search.getListView().setSelection(8);
        assertTrue("no failure", await(() -> search.loadError));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Exactly one footer after a failed next page: the error footer is not stacked on top of
        // another footer.
        assertEquals(1, search.getListView().getFooterViewsCount());

        // a new search, once the server is back, pages again
        server = StubServer.start(StubServer.DEFAULT_PORT);
        // Submitting through the window's SearchView starts a fresh search; paging must work again
        // after the earlier failure.
        searchViewIn(search.getActivity().getWindow().getDecorView()).setQuery("clermont", true);
        search.getListView().setSelection(8);
        assertTrue("no second page", await(() -> search.getListAdapter().getCount() == 14));
    }

    private static long uid(Cursor cursor, int position) {
        // Moves the shared cursor. Callers read the uid before anything else uses that cursor.
        cursor.moveToPosition(position);
        return cursor.getLong(cursor.getColumnIndex("uid"));
    }

    /** The third row opens the detail pager on that article; swiping on fetches the next results. */
    @Test
    public void resultOpensDetailPagerAtThatArticle() {
        final FragmentSearch search = searchAction("clermont");
        assertTrue(await(() -> search.getListAdapter() != null && search.getListAdapter().getCount() == 9));
        ListView list = search.getListView();
        // Read before the click so the pager's row can later be compared with the row that was
        // clicked.
        long clicked = uid(((CursorAdapter) search.getListAdapter()).getCursor(), 2);
        // The child index equals the adapter position only because the list is still scrolled to
        // the top with no header.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));

        FragmentActivity detail = (FragmentActivity) Host.next(search.getActivity());
        assertEquals(ActivitySearchDetailSA.class, detail.getClass());
        final FragmentArticleDetailSearch pager = (FragmentArticleDetailSearch) detail.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        assertTrue("no pager", await(() -> pager.viewPager.getAdapter() != null && pager.viewPager.getAdapter().getCount() == 9));
        assertEquals(2, pager.viewPager.getCurrentItem());
        // The pager's merged cursor has the clicked article at the same index, so the list and the
        // pager share one order.
        assertEquals(clicked, uid(pager.mergedCursor, 2));

        // Steps item by item without animation and waits for loading to clear each time, so one
        // fetch settles before the next page change. Reaching item 8, the last one, is what
        // fetches the 5 further results.
        for (int i = 3; i < 9; i++) {
            pager.viewPager.setCurrentItem(i, false);
            await(() -> !pager.loading);
        }
        assertTrue("no further results", await(() -> pager.viewPager.getAdapter().getCount() == 14));
    }

    /**
     * Depth-first walk that returns the first SearchView found, or null when the tree has none.
     * Callers start it from the decor view, not from the fragment's own view.
     */
    private static SearchView searchViewIn(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Searches sent to the query service and not yet handed to it. */
    private static int searchesWaiting() {
        // Rescans every service intent recorded on the application and counts only those whose
        // serializable query is a QueryGetArticleSearch.
        int sent = 0;
        for (Intent intent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.getSerializableExtra("EXTRA_KEY_SERIALIZABLE_QUERY") instanceof QueryGetArticleSearch) {
                sent++;
            }
        }
        return sent;
    }

    /** The drawer's first entry opens the search; a blank query sends nothing; "zzz" finds nothing. */
    @Test
    public void drawerSearchEntrySubmitsOnlyRealQueries() throws Exception {
        // Loads the page sections so the drawer has groups to show; the boolean argument is passed
        // as it is.
        PageSectionsHelperSA.importAllFromAssets(RuntimeEnvironment.getApplication(), false);
        final ActivitySAArticleList activity = Robolectric.buildActivity(ActivitySAArticleList.class).setup().get();
        final ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        assertTrue(await(() -> drawer.getExpandableListAdapter() != null && drawer.getChildCount() > 0));
        assertEquals(activity.getString(R.string.recherche), ((Page) drawer.getExpandableListAdapter().getGroup(0)).titre);
        // The first entry sits right after any header rows.
        int row = drawer.getHeaderViewsCount();
        drawer.performItemClick(drawer.getChildAt(row), row, drawer.getItemIdAtPosition(row));
        assertTrue(await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_container) instanceof FragmentSASearch));
        final FragmentSearch search = (FragmentSearch) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_container);
        assertTrue(await(() -> searchViewIn(activity.getWindow().getDecorView()) != null));
        SearchView searchView = searchViewIn(activity.getWindow().getDecorView());
        // Waits until no search is left over from the fragment's start, so the counts below start
        // from 0.
        await(() -> searchesWaiting() == 0);

        // A query of spaces only is submitted; after the looper is idled no search intent may have
        // been recorded.
        searchView.setQuery("  ", true);
        ShadowLooper.idleMainLooper();
        assertEquals(0, searchesWaiting());

        searchView.setQuery("zzz", true);
        // Checked at once, without waiting: submitting "zzz" records exactly one search.
        assertEquals(1, searchesWaiting());
        final TextView empty = (TextView) search.getView().findViewById(android.R.id.empty);
        assertTrue("no empty text", await(() -> empty.getVisibility() == View.VISIBLE));
        // An answer with no matches shows the no_data_found text in the list's empty view and
        // leaves 0 rows.
        assertEquals(activity.getString(R.string.no_data_found), empty.getText().toString());
        assertEquals(0, search.getListAdapter().getCount());
    }
}
