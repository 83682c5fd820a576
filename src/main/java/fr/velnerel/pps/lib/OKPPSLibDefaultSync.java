/*
 * Registers and unregisters the device on the calling thread, so it blocks until the server call
 * ends. It passes the stored registration id, server URL, app id and listener to PPSServerUtils,
 * which reports the outcome through the listener.
 */
package fr.velnerel.pps.lib;

import android.content.Context;

import java.util.Set;

class OKPPSLibDefaultSync extends OKPPSLib {

    public OKPPSLibDefaultSync(Context context, String serverUrl, String appId, String senderId, OKPPSLib.Builder.LOGLEVEL loglevel, OKPPSListener listener, boolean isLocationEnabled) {
        super(context, serverUrl, appId, senderId, loglevel, listener, isLocationEnabled);
    }

    @Override
    public boolean register(Set<String> groups) {
        boolean res;
        // When registerDevice() fails, the listener still gets onRegistered with type REGISTERED,
        // null groups and an error message, so only the message separates this failure from a
        // success.
        if (registerDevice()) {
            res = PPSServerUtils.registerDevice(context, OKPPSRegistrationHelper.getRegistrationId(context), groups, getServerUrl(), getAppId(), listener);
        } else {
            listener.onRegistered(new OKPPSRegistrationResult(OKPPSRegistrationResult.RegistrationResultType.REGISTERED, null, "Unable to register to Platinium"));
            res = false;
        }
        return res;
    }

    @Override
    public boolean unregister(Set<String> groups) {
        // No registerDevice step runs first, and getRegistrationId returns an empty string if no
        // id is stored or the app version changed.
        return PPSServerUtils.unregisterDevice(context, OKPPSRegistrationHelper.getRegistrationId(context), groups, getServerUrl(), getAppId(), listener);
    }
}
