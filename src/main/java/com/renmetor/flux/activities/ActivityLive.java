/*
 * Single-pane live screen whose content is a fresh FragmentLive; newIntent returns null when given
 * a null activity.
 */
package com.renmetor.flux.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.renmetor.flux.fragments.FragmentLive;

public class ActivityLive extends AbstractActivityFluxSinglePane {

    public static Intent newIntent(Activity activity) {
        if (activity != null) {
            return new Intent(activity, ActivityLive.class);
        }
        return null;
    }

    @Override
    protected Fragment createFragment() {
        return new FragmentLive();
    }
}
