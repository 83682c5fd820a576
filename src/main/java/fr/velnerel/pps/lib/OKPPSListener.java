package fr.velnerel.pps.lib;

/**
 * Interface listener used for network actions and to notify the end user
 */
public interface OKPPSListener {
    /**
     * Called when the device is registered or unregistered to groups
     *
     * @param result results of the group change
     */
    void onGroupChanged(OKPPSRegistrationResult result);

    /**
     * Called when the device is registered to platinium
     *
     * @param result results of the registration
     */
    void onRegistered(OKPPSRegistrationResult result);

    /**
     * Called when the device is unregistered to Pps
     *
     * @param result results of the unregistration
     */
    void onUnregistered(OKPPSRegistrationResult result);

    /**
     * Called when the lib is ready
     *
     * @param reference the ready lib
     */
    void onLibReady(OKPPSLib reference);
}
