/*
 * Hosts a single video detail fragment built from three string extras, and switches between
 * full-screen immersive display in landscape and normal bars in portrait. newIntent writes the
 * URL, title and description under fixed keys that onCreate and createFragment read back. The
 * display mode is applied both on configuration changes and whenever the window regains focus,
 * through two helpers that pick flags by API level.
 */
package com.renmetor.flux.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.renmetor.flux.fragments.FragmentVideosDetail;

public class ActivityVideosDetail extends AbstractActivityFluxSinglePane {

    /**
     * Returns null when context is null, so callers must check before starting the activity; the
     * keys written here must match those read back below.
     */
    public static Intent newIntent(final Context context, final String videoUrl, final String videoTitre, final String videoDesc) {
        Intent intent = null;
        if (context != null) {
            intent = new Intent(context, ActivityVideosDetail.class);
            intent.putExtra("video_url", videoUrl);
            intent.putExtra("video_titre", videoTitre);
            intent.putExtra("video_desc", videoDesc);
        }
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar title is replaced only when the title extra is non-empty; otherwise the
        // default title stays.
        if (getIntent() != null && getSupportActionBar() != null) {
            final String titreVideo = getIntent().getStringExtra("video_titre");
            if (!TextUtils.isEmpty(titreVideo)) {
                getSupportActionBar().setTitle(titreVideo);
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is read from the current resources; landscape hides the bars, any other
        // orientation shows them.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUi();
        }
        else {
            showSystemUi();
        }
    }

    @Override
    protected Fragment createFragment() {
        String videoUrl = "";
        String videoTitre = "";
        String videoDesc = "";

        // With no intent the empty defaults reach the fragment; with an intent, a missing extra
        // yields null from getStringExtra, which is passed on as is.
        if (getIntent() != null) {
            videoUrl = getIntent().getStringExtra("video_url");
            videoTitre = getIntent().getStringExtra("video_titre");
            videoDesc = getIntent().getStringExtra("video_desc");
        }
        return FragmentVideosDetail.newInstance(videoUrl, videoTitre, videoDesc);
    }

    private void showSystemUi() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
        // From API 19 only LAYOUT_STABLE is set, which drops the immersive and hide flags set by
        // hideSystemUi; older versions undo the low-profile flag and the window full-screen flag.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        else {
            if (Build.VERSION.SDK_INT >= 14) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void hideSystemUi() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // API 19 and up uses sticky immersive mode, hiding status and navigation bars with a
        // stable layout; below that the window full-screen flag is used, plus low-profile dimming
        // from API 14.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= 14) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Acting only on gaining focus sets the chosen mode again each time the window comes back
        // to the front, for example after a dialog closes.
        if (hasFocus) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                hideSystemUi();
            }
            else {
                showSystemUi();
            }
        }
    }
}
