/*
 * Sends results with request code 10000 straight to the fragment that the subclass keeps in the
 * fragment field; any other code, or a null fragment, goes to the default handling.
 */
package com.renmetor.flux.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;

public abstract class AbstractArticleActivity extends AbstractActivityFluxSinglePane {

    protected Fragment fragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 10000 || fragment == null) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
