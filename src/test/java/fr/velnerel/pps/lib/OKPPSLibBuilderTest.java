/*
 * Checks OKPPSLib.Builder's argument checks and what a built library reports. The first test
 * expects the Builder constructor itself to throw IllegalArgumentException when either app id is
 * empty or null. The second test builds with the boolean argument set to true. It expects getAppId
 * to return the second id, and getServerUrl the local address the app is configured with.
 */
package fr.velnerel.pps.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OKPPSLibBuilderTest {

    /**
     * Robolectric's application, used by both tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every callback is empty, since these tests only look at the constructor checks and the
     * getters.
     */
    private final OKPPSListener listener = new OKPPSListener() {
        @Override public void onGroupChanged(OKPPSRegistrationResult result) { }
        @Override public void onRegistered(OKPPSRegistrationResult result) { }
        @Override public void onUnregistered(OKPPSRegistrationResult result) { }
        @Override public void onLibReady(OKPPSLib reference) { }
    };

    @Test
    public void emptyAppIdsAreRefused() {
        // The pair {"", "dev"} makes the first id empty, and {"prod", null} makes the second id
        // null. Each pair must be refused.
        for (String[] ids : new String[][]{{"", "dev"}, {"prod", null}}) {
            try {
                // build() is never called here, so the exception has to come from the constructor.
                new OKPPSLib.Builder(context, false, ids[0], ids[1], "sender", OKPPSLib.Builder.MODE.SYNC, listener);
                // Reached only if the constructor accepted the pair. The message names that pair.
                fail("accepted " + ids[0] + "/" + ids[1]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void builtLibTalksToTheConfiguredServerWithTheModesAppId() {
        // With the flag set to true, getAppId must return the second id, "dev", rather than
        // "prod".
        OKPPSLib lib = new OKPPSLib.Builder(context, true, "prod", "dev", "sender", OKPPSLib.Builder.MODE.SYNC, listener).build();
        assertEquals("http://127.0.0.1:8765", lib.getServerUrl());
        assertEquals("dev", lib.getAppId());
    }
}
