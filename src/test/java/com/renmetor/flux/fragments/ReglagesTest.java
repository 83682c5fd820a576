/*
 * Exercises the settings page and the notification settings against the stub server. The first
 * test fakes mail and store apps with installHandler, opens "Réglages" from the drawer and checks,
 * in order, the intent each of the five rows starts. The other two open the notification settings.
 * There, firstPageBox expands the first group and finds its first visible check box, and confirm
 * sends the validate menu item to each FragmentNotification. One test ticks then unticks a box and
 * waits for the stub server to gain and then lose the token's push group; the other stops the
 * server first and expects the registration error.
 */
package com.renmetor.flux.fragments;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.renmetor.flux.Host;
import com.renmetor.flux.activities.ActivityCredits;
import com.renmetor.flux.activities.ActivityNotifications;
import com.renmetor.flux.activities.ActivitySAArticleList;
import com.renmetor.flux.model.Page;
import com.renmetor.flux.utils.PageSectionsHelperSA;
import com.renmetor.sportsauvergne.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's settings page: each row opens what it names. */
@RunWith(RobolectricTestRunner.class)
public class ReglagesTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A mail app and a store app on the device, so the rows' intents resolve. */
    private static void installHandler(Intent intent, String pkg) {
        // A ResolveInfo with an activity named pkg + ".Main" is registered for exactly this
        // intent, so resolving that intent finds an app.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void settingsRowsOpenWhatTheyName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Installed before the activity starts, so both apps are present when the rows are
        // clicked.
        installHandler(new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:")), "mail.app");
        installHandler(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + app.getPackageName())), "store.app");
        PageSectionsHelperSA.importAllFromAssets(app, false);
        ActivitySAArticleList home = Robolectric.buildActivity(ActivitySAArticleList.class,
                new Intent(app, ActivitySAArticleList.class)).setup().get();
        final ExpandableListView drawer = (ExpandableListView) home.findViewById(R.id.left_drawer);
        assertTrue(Host.until(() -> drawer.getExpandableListAdapter() != null, 20000));
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        int reglages = -1;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // The group is found by its title; the loop does not stop, so with duplicate titles
            // the last one wins.
            if ("Réglages".equals(((Page) adapter.getGroup(i)).titre)) reglages = i;
        }
        // The group index is packed and converted to the flat position that performItemClick
        // takes.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(reglages)), 0);
        assertTrue(Host.until(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_layout_container) instanceof FragmentReglages, 5000));
        Fragment fragment = home.getSupportFragmentManager().findFragmentById(R.id.frame_layout_container);
        ListView rows = (ListView) fragment.getView().findViewById(R.id.fragment_reglages_listview);
        // Five rows, clicked in order below; getNextStartedActivity removes the intent it returns,
        // so each check sees the intent of the click just before it.
        assertEquals(5, rows.getAdapter().getCount());

        rows.performItemClick(null, 0, 0);
        assertEquals(ActivityNotifications.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        rows.performItemClick(null, 1, 0);
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertArrayEquals(new String[]{app.getString(R.string.email_renmetor_evaluation)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        rows.performItemClick(null, 2, 0);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        rows.performItemClick(null, 3, 0);
        assertEquals(ActivityCredits.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        rows.performItemClick(null, 4, 0);
        Intent apps = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, apps.getAction());
        assertTrue(apps.getDataString(), apps.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
    }

    /** The first box (a page without sections, or the first page's first section) in the notification settings, as laid out. */
    private static android.widget.CheckBox firstPageBox(android.app.Activity settings) {
        ExpandableListView list = (ExpandableListView) settings.findViewById(R.id.reglages_expandablelistview);
        // Null while the adapter is unset or has no groups, which the callers' waits treat as not
        // shown yet.
        if (list.getExpandableListAdapter() == null || list.getExpandableListAdapter().getGroupCount() == 0) return null;
        if (!list.isGroupExpanded(0)) {
            // Clicking group row 0 expands it; the looper is idled and the list measured and laid
            // out at its current size, so the child rows exist as views before the scan.
            list.performItemClick(list.getChildAt(0), 0, 0);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(list.getWidth(), android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(list.getHeight(), android.view.View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            // the adapter gives a page's box the page uid as its id
            android.view.View row = list.getChildAt(i);
            android.view.View box = row instanceof android.view.ViewGroup ? checkBoxIn((android.view.ViewGroup) row) : null;
            // Only a visible box counts, so a row whose box is hidden is passed over for the next.
            if (box != null && box.getVisibility() == android.view.View.VISIBLE) return (android.widget.CheckBox) box;
        }
        return null;
    }

    private static android.view.View checkBoxIn(android.view.ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            android.view.View v = g.getChildAt(i);
            if (v instanceof android.widget.CheckBox) return v;
            // Depth-first: the first CheckBox anywhere under g is returned, and a child group that
            // holds one is searched twice.
            if (v instanceof android.view.ViewGroup && checkBoxIn((android.view.ViewGroup) v) != null) return checkBoxIn((android.view.ViewGroup) v);
        }
        return null;
    }

    private static void confirm(android.support.v4.app.FragmentActivity settings) {
        choose(settings, R.id.menu_reglages_valider);
    }

    private static void choose(android.support.v4.app.FragmentActivity settings, int item) {
        // Sends the item to every FragmentNotification the activity's manager holds and asserts
        // each one handled it; with none present nothing is sent or asserted.
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentNotification) {
                assertTrue(f.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(item)));
            }
        }
    }

    @Test
    public void changedGroupsAreRegisteredThenUnregistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.renmetor.flux.PlayServicesHost.install("ad-id");
        PageSectionsHelperSA.importAllFromAssets(app, false);
        final android.support.v4.app.FragmentActivity settings = Robolectric.buildActivity(ActivityNotifications.class,
                ActivityNotifications.newIntent(app)).setup().get();
        // Kept rather than asserted at once, so the failure message below can report the list's
        // adapter, group count, rows, expansion and size.
        boolean shown = Host.until(() -> firstPageBox(settings) != null, 20000);
        ExpandableListView list = (ExpandableListView) settings.findViewById(R.id.reglages_expandablelistview);
        assertTrue("list " + list + " adapter " + (list == null ? null : list.getExpandableListAdapter())
                + " groups " + (list == null || list.getExpandableListAdapter() == null ? -1 : list.getExpandableListAdapter().getGroupCount())
                + " rows " + (list == null ? -1 : list.getChildCount()) + " children0 " + list.getExpandableListAdapter().getChildrenCount(0) + " expanded " + list.isGroupExpanded(0) + " size " + (list == null ? "" : list.getWidth() + "x" + list.getHeight()), shown);
        // After ticking and confirming, the wait needs a non-empty registration token and exactly
        // one push group for it on the stub server.
        firstPageBox(settings).performClick();
        confirm(settings);
        assertTrue("not registered", Host.until(() -> {
            String token = fr.velnerel.pps.lib.OKPPSRegistrationHelper.getRegistrationId(app);
            return token != null && !token.isEmpty() && server.pushGroups(token).size() == 1;
        }, 20000));
        // Read once the wait has passed, so the unregister check later uses the same token.
        final String token = fr.velnerel.pps.lib.OKPPSRegistrationHelper.getRegistrationId(app);
        // The box must show ticked after confirming before it is clicked again to untick it.
        assertTrue(Host.until(() -> firstPageBox(settings) != null && firstPageBox(settings).isChecked(), 10000));

        firstPageBox(settings).performClick();
        confirm(settings);
        // Unticking and confirming must leave the stub server with no push group for that token.
        assertTrue("not unregistered", Host.until(() -> server.pushGroups(token).isEmpty(), 20000));
    }

    @Test
    public void registrationFailureShowsTheError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.renmetor.flux.PlayServicesHost.install("ad-id");
        PageSectionsHelperSA.importAllFromAssets(app, false);
        // The server is stopped before the activity opens, so registration has no server to reach.
        server.stop();
        // Only create and start run here, so the select-all below reaches the fragment before
        // postCreate, resume and visible.
        org.robolectric.android.controller.ActivityController<ActivityNotifications> opening = Robolectric.buildActivity(ActivityNotifications.class,
                ActivityNotifications.newIntent(app)).create().start();
        // "Select all" while the pages and sections are still loading does nothing.
        choose(opening.get(), R.id.menu_reglages_select_all);
        final android.support.v4.app.FragmentActivity settings = opening.postCreate(null).resume().visible().get();
        assertTrue(Host.until(() -> firstPageBox(settings) != null, 20000));
        firstPageBox(settings).performClick();
        confirm(settings);
        assertTrue("no error shown", Host.until(() -> {
            android.widget.TextView text = (android.widget.TextView) settings.findViewById(android.support.design.R.id.snackbar_text);
            // The error is read from the snackbar's text view, found by the design library's id,
            // and compared with the registration error string.
            return text != null && app.getString(R.string.erreur_enregistrement_push).equals(text.getText().toString());
        }, 20000));
        // Once the failure is shown, the progress container must be hidden again.
        assertEquals(android.view.View.GONE, settings.findViewById(R.id.LinearLayout_ViewGroup_ProgressContainer).getVisibility());
    }
}
