/*
 * Single-pane screen showing the notifications fragment, opened through the intent that newIntent
 * builds.
 */
package com.renmetor.flux.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.renmetor.flux.fragments.FragmentNotification;

public class ActivityNotifications extends AbstractActivityFluxSinglePane {

    public static Intent newIntent(Context ctx) {
        return new Intent(ctx, ActivityNotifications.class);
    }

    @Override
    protected Fragment createFragment() {
        return FragmentNotification.newInstance();
    }

}
