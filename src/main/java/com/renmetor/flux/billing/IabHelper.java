package com.renmetor.flux.billing;

import android.content.Context;
import android.content.ServiceConnection;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

/**
 * Holds the binding to the in-app billing service.
 *
 * When you are done with this object, don't forget to call {@link #dispose}
 * to ensure proper cleanup. This object holds a binding to the in-app billing
 * service, which will leak unless you dispose of it correctly.
 */
public class IabHelper {
    // Is debug logging enabled?
    boolean debugEnabled = false;
    // Log tag
    String logTag;
    // Has this object been disposed of?
    boolean disposed = false;
    // Callback for when a purchase is finished
    OnIabPurchaseFinishedListener purchaseListener;

    // Context the service is bound with
    Context context;
    IInAppBillingService billingService;
    // Connection to the service
    ServiceConnection serviceConnection;
    // Is setup done?
    boolean setupDone;
    /**
     * Dispose of object, releasing resources. It's very important to call this
     * method when you are done with this object. It will release any resources
     * used by it such as service connections.
     */
    public void dispose() {
        logDebug("Disposing.");
        setupDone = false;
        if (serviceConnection != null) {
            logDebug("Unbinding from service.");
            // Unbinds only when both a context and a bound service exist. A connection whose
            // service never arrived is dropped without unbinding.
            if (context != null && billingService != null) context.unbindService(serviceConnection);
        }
        // References are cleared after unbinding, so a second dispose finds no connection and only
        // resets the flags.
        disposed = true;
        context = null;
        serviceConnection = null;
        billingService = null;
        purchaseListener = null;
    }

    /**
     * Writes only when debugEnabled is set, using logTag as given.
     */
    void logDebug(String msg) {
        if (debugEnabled) {
            Log.d(logTag, msg);
        }
    }


    /**
     * Callback for when a purchase is finished.
     */
    public interface OnIabPurchaseFinishedListener {
    }
}
