/*
 * Hosts FragmentSelfies in a single-pane activity. createIntent gives null instead of an intent
 * when no activity is passed, so callers must check the result before starting it.
 */
package com.renmetor.flux.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.renmetor.flux.fragments.FragmentSelfies;

public class ActivitySelfies extends AbstractActivityFluxSinglePane {
    public static Intent createIntent(Activity activity) {
        Intent intent;

        if (activity != null) {
            intent = new Intent(activity, ActivitySelfies.class);
        } else {
            intent = null;
        }

        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new FragmentSelfies();
    }
}
