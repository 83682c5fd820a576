/*
 * Checks that OKPPSRegistrar keeps the registered groups for the application across calls. A later
 * add merges into the stored set instead of replacing it, and a remove drops only the groups it
 * names.
 */
package fr.velnerel.pps.lib;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OKPPSRegistrarTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void registeredGroupsAreMergedThenRemoved() {
        OKPPSRegistrar.addGroupRegistered(context, new HashSet<>(Arrays.asList("une", "foot")));
        OKPPSRegistrar.addGroupRegistered(context, new HashSet<>(Arrays.asList("rugby")));
        assertEquals(new HashSet<>(Arrays.asList("une", "foot", "rugby")), OKPPSRegistrar.getGroupRegistered(context));

        // Only "foot" is removed. "une" and "rugby" from the two earlier adds must both stay.
        OKPPSRegistrar.removeGroupRegistered(context, new HashSet<>(Arrays.asList("foot")));
        assertEquals(new HashSet<>(Arrays.asList("une", "rugby")), OKPPSRegistrar.getGroupRegistered(context));
    }
}
