/*
 * Shows a single selfie. newIntent stores the photo URL and title in extras, onCreate puts the
 * title in the action bar, and createFragment passes the photo URL to the selfie fragment.
 */
package com.renmetor.flux.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.renmetor.flux.fragments.FragmentDetailSelfie;

public class ActivityDetailSelfie extends AbstractActivityFluxSinglePane {

    /**
     * Returns null for a null activity, so callers must check the result before starting it.
     */
    public static Intent newIntent(Activity activity, String urlPhoto, String titreSelfie) {
        Intent intent = null;
        if (activity != null) {
            intent = new Intent(activity, ActivityDetailSelfie.class);
            intent.putExtra("url_photo", urlPhoto);
            intent.putExtra("titre", titreSelfie);
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getSupportActionBar() != null) {
            String titreSelfie = getIntent().getStringExtra("titre");
            // An empty or missing title leaves the action bar title unchanged.
            if (!TextUtils.isEmpty(titreSelfie)) {
                getSupportActionBar().setTitle(titreSelfie);
            }
        }
    }

    @Override
    protected Fragment createFragment() {
        // An absent extra replaces this empty default with null.
        String urlPhoto = "";
        if (getIntent() != null) {
            urlPhoto = getIntent().getStringExtra("url_photo");
        }
        return FragmentDetailSelfie.newInstance(urlPhoto);
    }
}
