/*
 * Shows the rate popup on the home screen, answers yes and then never, and checks that the choice
 * holds on the next start. home builds the article list from an explicit intent and returns the
 * popup layout once it exists. The test first sets the popup's start date four days back in the
 * preferences so the popup is due.
 */
package com.renmetor.flux.fragments;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.renmetor.flux.Host;
import com.renmetor.flux.activities.ActivitySAArticleList;
import com.renmetor.flux.utils.PageSectionsHelperSA;
import com.renmetor.flux.utils.PreferencesUtils;
import com.renmetor.sportsauvergne.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rate-the-app popup on the home page: "never" is kept. */
@RunWith(RobolectricTestRunner.class)
public class RatePopupTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The home screen, once its "À la une" page is shown; returns its popup. */
    private static View home(Application app) {
        Activity home = Robolectric.buildActivity(ActivitySAArticleList.class, new Intent(app, ActivitySAArticleList.class)).setup().get();
        assertTrue("home page not shown", Host.until(() -> home.findViewById(R.id.popup_evaluation_linearlayout) != null, 30000));
        return home.findViewById(R.id.popup_evaluation_linearlayout);
    }

    @Test
    public void neverIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PageSectionsHelperSA.importAllFromAssets(app, false);
        // The popup's delay started four days ago.
        PreferencesUtils.getPreferences(app).edit().putLong("last_popup_date", System.currentTimeMillis() - 4L * 24 * 3600 * 1000).commit();

        final View popup = home(app);
        assertTrue("popup not shown", Host.until(() -> popup.getVisibility() == View.VISIBLE, 30000));
        // The never button is read only after yes, which the assert below expects to leave it
        // visible.
        popup.findViewById(R.id.popup_evaluation_button_oui).performClick();
        View never = popup.findViewById(R.id.popup_evaluation_button_jamais);
        assertEquals(View.VISIBLE, never.getVisibility());
        never.performClick();
        // Hidden at once and recorded in the preferences, with no looper idle in between.
        assertEquals(View.GONE, popup.getVisibility());
        assertFalse(PreferencesUtils.isShowPopupEval(app));

        // Next start: past the popup's delay, it stays hidden.
        View again = home(app);
        // Advances the looper 5 s, so a show posted with up to that delay would have run before
        // GONE is checked.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, again.getVisibility());
    }
}
