/*
 * Splash step that finishes only when several flags are all set, and imports page sections from
 * bundled assets. It also clears the stored selfie page whenever current pages are reset.
 */
package com.renmetor.flux.fragments;

import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;

import com.renmetor.flux.activities.ActivitySASplash;
import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.utils.PageSectionsHelperSA;
import com.renmetor.flux.utils.PreferencesUtils;

import java.io.IOException;

public class FragmentSASplash extends FragmentSplash {

    private static final String TAG = FragmentSASplash.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after the parent's onCreate, so it overrides any forceReload value set there.
        forceReload = false;
    }

    @Override
    protected void tryFinishSplash() {
        // All four flags and an attached activity are needed. Calling this early is harmless,
        // because nothing happens until the last condition turns true. The cast assumes the host
        // is ActivitySASplash.
        if (getActivity() != null && jsonLoaded && articlesHomeLoaded && endSplash && isStarted) {
            ((ActivitySASplash) getActivity()).onSplashFinished();
        }
    }

    @Override
    protected void updatePageSections() throws OperationApplicationException, RemoteException, IOException {
        // forceReload is false from onCreate unless something changes it later, and that value is
        // passed straight to the asset import.
        PageSectionsHelperSA.importAllFromAssets(appContext, forceReload);
    }

    @Override
    protected void resetCurrentPages() {
        super.resetCurrentPages();
        // The key string matches the one FragmentSelfies stores its page under, though that class
        // writes it through PreferencesUtilsSA.
        PreferencesUtils.saveIntPref(CFApplication.getInstance(), "current page selfies", 0);
    }
}
