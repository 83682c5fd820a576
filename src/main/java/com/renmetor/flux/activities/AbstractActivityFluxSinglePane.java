/*
 * Single-pane base activity: onCreate inflates a container layout, installs its toolbar as the
 * action bar with the up arrow shown, and places the subclass's createFragment result into the
 * container.
 */
package com.renmetor.flux.activities;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.renmetor.sportsauvergne.R;

public abstract class AbstractActivityFluxSinglePane extends AbstractActivityFlux {

    protected Toolbar toolbar;

    /**
     * Called only when the container holds no fragment yet; returning null leaves it empty.
     */
    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);
        toolbar = (Toolbar) findViewById(R.id.container_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the old fragment here, so
        // checking first avoids adding a second copy.
        Fragment fragment = fragmentManager.findFragmentById(R.id.layout_container);

        if (fragment == null) {
            fragment = createFragment();

            if (fragment != null) {
                fragmentManager.beginTransaction().add(R.id.layout_container, fragment).commit();
            }
        }
    }

    protected void tintToolbarButtons(int color) {
        if (toolbar != null) {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View toolbarElement = toolbar.getChildAt(i);
                // Only the first ImageButton child of the toolbar is tinted; the loop stops there.
                if (toolbarElement instanceof ImageButton) {
                    PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    ((ImageButton) toolbarElement).getDrawable().setColorFilter(porterDuffColorFilter);
                    break;
                }
            }
        }
    }
}
