/*
 * Keeps all CFApplication startup, then swaps in its own activity and fragment resolver.
 */
package com.renmetor.flux.application;

import com.renmetor.flux.utils.ActivityAndFragmentHelper;
import com.renmetor.flux.utils.SAActivityAndFragmentAndFragmentHelper;

public class SAApplication extends CFApplication {
    private static final String TAG = CFApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        // Must follow super.onCreate, which sets the default resolver that this call replaces.
        ActivityAndFragmentHelper.setResolver(new SAActivityAndFragmentAndFragmentHelper());
    }
}
