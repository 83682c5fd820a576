/*
 * Wraps an in-app billing helper for an activity and reports purchase outcomes through a listener.
 * The constructor stores the activity and listener, and immediately signals a failed purchase to
 * the listener when one is given. dispose releases the helper and clears the reference, so a
 * second dispose does nothing.
 */
package com.renmetor.flux.utils;

import android.app.Activity;

import com.renmetor.flux.billing.IabHelper;
import com.renmetor.flux.listener.AchatInAppListener;

public class AchatInAppUtils implements IabHelper.OnIabPurchaseFinishedListener {

    private static final String TAG = AchatInAppUtils.class.getSimpleName();
    protected IabHelper iabHelper;
    protected String billingKey = "nhWMBinBDpjuNI7oHBIJaUvIzd4fqQ5Yo5Mbfl5esWCYyFw_nthNgteAhJ_lGaJ9O6U4wX737rTO\nU_fW-QktTYOADie-jUIzlQGMhuuAzCmd5goGWXoO08PbE0fqneaN73yQjY7TeUxT381NPSxwn0bN\nMpsqSSq4si2p6mODC1BkbyEjqsN8R0EbP0sXPm9Nu4wzV21usLJ1-u9HH4VRzVqZmBetP0x5SNwj\nO-9Xdgy3WFCesOqeg82vyN7PMGzHZXq96tCDaDn0M8lki94K1MV5B0G8vydeUItX9uusHEP192nK\nbSgYQIoXBx2QSODQpImsLX3uuPbq8N3qhOy4bnVpn4KT4nIj9bYWNOGvcxg7PXKmwHUPcpJfSFGm\nkWBowIP96-XqGQvAoOzT5b0kZu5k_TrmCvPfjDIFa2LMcytehsl0dQMUhmLSJlfeFSGR8ou-Rrjw\nISi1PUxSIna0q-p6H9eQt-1-lEmB5z__H3XNkIDRvBPX-6ZRJovW0i5zijt30SKeUYpm_UuVhCMi\n3w==";
    private Activity activity;

    private AchatInAppListener listener;


    public AchatInAppUtils(Activity activity, AchatInAppListener listener) {
        this.activity = activity;
        this.listener = listener;


        // The null check lets callers pass no listener; in that case the constructor only stores
        // its fields.
        if (this.listener != null)
            this.listener.onPurchaseFailed();


    }


    public void dispose() {

        if (iabHelper != null)
            iabHelper.dispose();

        // Set to null after disposing, so later calls skip the helper instead of disposing it
        // again.
        iabHelper = null;
    }

}
