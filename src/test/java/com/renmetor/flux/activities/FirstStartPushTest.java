/*
 * Runs a first start end to end against the stub server. The splash finishes, its successor
 * registers the selected groups for push, and then it shows a dialog offering to configure them.
 * The dialog appearing is the signal that registration is over, so the group checks run only after
 * it. Three views of one group set are compared: the app's selection, what the server recorded for
 * the registration token, and what the registrar stored locally. Pressing the positive button must
 * then put the settings fragment in the main container.
 */
package com.renmetor.flux.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.renmetor.flux.Host;
import com.renmetor.flux.PlayServicesHost;
import com.renmetor.flux.fragments.FragmentReglages;
import com.renmetor.flux.utils.GroupUtils;
import com.renmetor.sportsauvergne.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.velnerel.pps.lib.OKPPSRegistrar;
import fr.velnerel.pps.lib.OKPPSRegistrationHelper;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First start: the main screen registers the default groups with the push server, then offers to configure them. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartPushTest {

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
    public void defaultGroupsRegisteredThenConfigureOpensTheSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // PlayServicesHost.install runs before the splash is built, so it is in place when the
        // first screen starts.
        PlayServicesHost.install("ad-id");
        ActivitySASplash splash = Robolectric.buildActivity(ActivitySASplash.class).setup().get();
        assertTrue("splash did not finish", Host.until(splash::isFinishing, 30000));
        final FragmentActivity home = (FragmentActivity) Host.next(splash);

        assertTrue("no dialog", Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000));
        // The token is read only after the dialog is up, and it keys the server's record of the
        // groups.
        String token = OKPPSRegistrationHelper.getRegistrationId(app);
        // Checked non-empty first, so the two equality checks below cannot pass with an empty set
        // on every side.
        assertFalse(GroupUtils.getSelectedGroups().isEmpty());
        assertEquals(GroupUtils.getSelectedGroups(), server.pushGroups(token));
        assertEquals(GroupUtils.getSelectedGroups(), OKPPSRegistrar.getGroupRegistered(app));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.push_configurer_message), shadowOf(dialog).getMessage().toString());
        // The positive button is clicked directly on the real dialog, and the fragment swap is
        // then polled for up to 10 seconds.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("settings not shown", Host.until(() -> home.getSupportFragmentManager()
                .findFragmentById(R.id.frame_layout_container) instanceof FragmentReglages, 10000));
    }
}
