/*
 * Base splash screen. It hides the toolbar of the shared container layout, adds the fragment from
 * createFragment once, and opens the article list in onSplashFinished. Subclasses, such as
 * ActivitySASplash, override both methods to change the splash fragment and the next screen.
 */
package com.renmetor.flux.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.renmetor.flux.fragments.FragmentSplash;
import com.renmetor.sportsauvergne.R;

public class ActivitySplash extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container);

        // hide toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.container_toolbar);
        toolbar.setVisibility(View.GONE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the splash fragment, so a
        // second one is not added.
        Fragment fragment = fragmentManager.findFragmentById(R.id.layout_container);

        if (fragment == null) {
            fragment = createFragment();
            fragmentManager.beginTransaction().add(R.id.layout_container, fragment).commit();
        }
    }

    public void onSplashFinished() {
        // Called when the splash ends. finish keeps the splash out of the back stack.
        ActivityArticleList.start(this);
        finish();
    }

    /**
     * Hook that subclasses override to supply their own splash fragment.
     */
    protected Fragment createFragment() {
        return new FragmentSplash();
    }
}
