/*
 * Splash screen that shows FragmentSASplash and, when the splash ends, opens ActivitySAArticleList
 * and finishes so that back does not return to it.
 */
package com.renmetor.flux.activities;

import android.support.v4.app.Fragment;

import com.renmetor.flux.fragments.FragmentSASplash;

public class ActivitySASplash extends ActivitySplash {

    @Override
    public void onSplashFinished() {
        ActivitySAArticleList.startSA(this);
        finish();
    }

    @Override
    protected Fragment createFragment() {
        return new FragmentSASplash();
    }
}
