/*
 * Single-pane screen whose only content is the credits fragment, opened with the intent that
 * newIntent builds.
 */
package com.renmetor.flux.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.renmetor.flux.fragments.FragmentCredits;

public class ActivityCredits extends AbstractActivityFluxSinglePane {


    public static Intent newIntent(Context ctx) {
        return new Intent(ctx, ActivityCredits.class);
    }

    @Override
    protected Fragment createFragment() {
        return FragmentCredits.newInstance();
    }
}
