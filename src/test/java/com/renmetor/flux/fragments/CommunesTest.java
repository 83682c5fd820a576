/*
 * Drives the communes page of the list screen, reusing BaseListTest's open, swipe, menu, pager and
 * shown helpers and its await limit. names reads commune names from the list adapter's cursor rows
 * so each step can compare the order shown, and favourite checks the content provider for a page
 * row keyed by a commune's INSEE code. The single test runs search, sorting by distance,
 * alphabetical sorting, favouriting, and the commune's article and detail screens in order, and
 * each step depends on the state the previous one left. Location permissions and last known
 * locations are set through Robolectric shadows before the location menu item is used.
 */
package com.renmetor.flux.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextSwitcher;

import com.renmetor.flux.Host;
import com.renmetor.flux.PlayServicesHost;
import com.renmetor.flux.activities.ActivityArticleList;
import com.renmetor.flux.activities.ActivityArticlesCommunesDetail;
import com.renmetor.flux.activities.ActivityListArticlesCommunes;
import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.utils.GroupUtils;
import com.renmetor.sportsauvergne.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import server.StubServer;

import static com.renmetor.flux.fragments.BaseListTest.await;
import static com.renmetor.flux.fragments.BaseListTest.currentArticle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The communes page of the base program's list: search, sort, favourite, a commune's articles. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CFApplication.class)
public class CommunesTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Created before and stopped after each test on the shared fixed port, as in BaseListTest.
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> names(ListFragment communes) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = communes.getListAdapter();
        try {
            // A missing adapter gives an empty list, which simply fails the polled comparison
            // until rows arrive.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Cursor c = (Cursor) adapter.getItem(i);
                names.add(c.getString(c.getColumnIndex("nom")));
            }
        } catch (IllegalStateException e) {
            // a cursor the loader has just replaced: read again on the next round
            names.clear();
        }
        // Empty after a caught cursor error, so an await comparison fails and is tried again.
        return names;
    }

    /**
     * True only when a page row has the commune's code as its uid, which favouriting creates.
     */
    private static boolean favourite(String insee) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CFContract.Page.contentUri, null,
                "uid=?", new String[]{insee}, null);
        boolean found = c.moveToFirst();
        c.close();
        return found;
    }

    @Test
    public void communesSearchSortFavouriteAndArticles() throws Exception {
        // Permissions are granted before the list opens, so the later location request is not
        // refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        PlayServicesHost.install("communes");
        ActivityArticleList list = BaseListTest.open();
        // Three swipes from the first page reach the fourth page, the communes list.
        final FragmentListeCommunes communes = (FragmentListeCommunes) BaseListTest.swipe(list, 3);
        // The list starts in alphabetical order.
        assertEquals(Arrays.asList("Aurillac", "Clermont-Ferrand", "Le Puy-en-Velay", "Montluçon"), names(communes));

        // Search by name, then by postcode.
        assertTrue(BaseListTest.menu(list, R.id.menu_actionbar_searchview));
        // The SearchView is taken from the menu item after the menu action has run.
        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.container_toolbar)).getMenu()
                .findItem(R.id.menu_actionbar_searchview).getActionView();
        search.setQuery("montl", false);
        // A partial, lower-case name finds the one matching commune.
        assertTrue(await(() -> names(communes).equals(Arrays.asList("Montluçon"))));
        search.setQuery("15000", false);
        assertTrue(await(() -> names(communes).equals(Arrays.asList("Aurillac"))));
        // Clearing the query brings back all four communes.
        search.setQuery("", false);
        assertTrue(await(() -> names(communes).size() == 4));

        // Sorted by distance from Montluçon.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(46.34);
        here.setLongitude(2.60);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Every provider is enabled and given the same fix, so the app gets this location
        // whichever provider it asks.
        for (String provider : lm.getAllProviders()) {
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, here);
        }
        assertTrue(BaseListTest.menu(list, R.id.menu_actionbar_location));
        assertTrue("not sorted by distance " + names(communes), await(() -> names(communes).equals(
                Arrays.asList("Montluçon", "Clermont-Ferrand", "Aurillac", "Le Puy-en-Velay"))));
        // The alphabetical item restores name order, with Aurillac first again.
        assertTrue(BaseListTest.menu(list, R.id.menu_actionbar_abc));
        assertTrue(await(() -> names(communes).get(0).equals("Aurillac")));

        // Favourite box: the commune's page joins the pager and its push group is registered with the push server.
        int clermont = names(communes).indexOf("Clermont-Ferrand");
        // The row view is built straight from the adapter and its checkbox clicked, without going
        // through the ListView's own children.
        CheckBox box = (CheckBox) communes.getListAdapter().getView(clermont, null, communes.getListView()).findViewById(R.id.checkbox_favoris);
        box.performClick();
        // The favourite is stored as a page row, and the pager's count must reach the 5 * 12 this
        // test expects once the page is added.
        assertTrue("no favourite page", await(() -> favourite("63113") && BaseListTest.pager(list).getAdapter().getCount() == 5 * 12));
        // The push group name is "commune_" followed by the commune's code.
        assertTrue(GroupUtils.getSelectedGroups().contains("commune_63113"));
        final String token = fr.velnerel.pps.lib.OKPPSRegistrationHelper.getRegistrationId(RuntimeEnvironment.getApplication());
        // The app's registration id is the key under which the server lists the push groups that
        // were registered.
        assertTrue("not registered " + server.pushGroups(token), await(() -> server.pushGroups(token).contains("commune_63113")));
        // The pager was rebuilt with the new page: the communes page shown is a new fragment.
        assertTrue(await(() -> BaseListTest.shown(list) instanceof FragmentListeCommunes
                && names((ListFragment) BaseListTest.shown(list)).indexOf("Clermont-Ferrand") == 0));

        // The commune opens its articles with its breaking news; an article opens the detail pager.
        ((ListFragment) BaseListTest.shown(list)).getListView().performItemClick(null, 0, 0);
        // Clicking the first row, now the favourite commune, opens that commune's article list.
        final Activity articles = Host.next(list);
        assertEquals(ActivityListArticlesCommunes.class, articles.getClass());
        final FragmentListArticlesCommunes page = (FragmentListArticlesCommunes) ((ActivityListArticlesCommunes) articles)
                .getSupportFragmentManager().findFragmentById(R.id.layout_container);
        // More than one row is required, because row 1 is opened below.
        assertTrue("no articles", await(() -> page.getListAdapter() != null && page.getListAdapter().getCount() > 1));
        final TextSwitcher ticker = page.textSwitcher;
        // The ticker's text starts with the commune's name, which shows that the breaking news
        // belongs to that commune.
        assertTrue("no breaking news", await(() -> ticker.isShown() && BaseListTest.text(ticker).toString().startsWith("Clermont-Ferrand : Direct")));

        Cursor row = (Cursor) page.getListAdapter().getItem(1);
        // The uid is read before the click so the detail can be checked against it.
        final long uid = row.getLong(row.getColumnIndex("uid"));
        page.getListView().performItemClick(null, 1, 0);
        final Activity detail = Host.next(articles);
        assertEquals(ActivityArticlesCommunesDetail.class, detail.getClass());
        // The detail pager must open at the article that was clicked.
        assertTrue(await(() -> currentArticle(detail) == uid));
    }
}
