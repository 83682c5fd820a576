/*
 * Registration variant that never contacts a server: register and unregister each report a "No
 * play services found" result to the listener at once and return false.
 */
package fr.velnerel.pps.lib;

import android.content.Context;

import java.util.Set;

public class OKPPSLibNoPlayServices extends OKPPSLib {

    public OKPPSLibNoPlayServices(Context context, String serverUrl, String appId, String senderId, OKPPSLib.Builder.LOGLEVEL loglevel, OKPPSListener listener, boolean isLocationEnabled) {
        super(context, serverUrl, appId, senderId, loglevel, listener, isLocationEnabled);
    }

    @Override
    public boolean register(Set<String> groups) {
        listener.onRegistered(new OKPPSRegistrationResult(OKPPSRegistrationResult.RegistrationResultType.REGISTERED_TO_GROUP, groups, "No play services found"));
        return false;
    }

    @Override
    public boolean unregister(Set<String> groups) {
        // The unregister outcome also arrives in onRegistered, not onUnregistered, and only its
        // UNREGISTERED_TO_GROUP type sets it apart from a register call.
        listener.onRegistered(new OKPPSRegistrationResult(OKPPSRegistrationResult.RegistrationResultType.UNREGISTERED_TO_GROUP, groups, "No play services found"));
        return false;
    }
}
