/*
 * Screen for sending a selfie. Both newIntent overloads return null for a null activity, and the
 * second one also attaches a URI extra when one is given. createFragment reads that URI back and
 * passes it to the sending fragment.
 */
package com.renmetor.flux.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.renmetor.flux.fragments.FragmentEnvoiSelfie;

public class ActivityEnvoiSelfie extends AbstractActivityFluxSinglePane {

    public static Intent newIntent(Activity activity) {
        if (activity != null) {
            return new Intent(activity, ActivityEnvoiSelfie.class);
        }
        return null;
    }

    public static Intent newIntent(Activity activity, Uri uri) {
        Intent intent = null;
        if (activity != null) {
            intent = new Intent(activity, ActivityEnvoiSelfie.class);
            if (uri != null) {
                // Stored as a Parcelable so createFragment can read it with getParcelableExtra
                // under the same key.
                intent.putExtra("uri_selfie", uri);
            }
        }
        return intent;
    }

    @Override
    protected Fragment createFragment() {

        Uri uri = null;
        if (getIntent() != null) {
            // uri stays null when the screen was opened through newIntent(Activity), and newSelfieInstance
            // receives it as is.
            uri = (Uri) getIntent().getParcelableExtra("uri_selfie");
        }
        return FragmentEnvoiSelfie.newSelfieInstance(uri);
    }
}
