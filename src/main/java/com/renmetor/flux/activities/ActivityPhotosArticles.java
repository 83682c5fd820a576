/*
 * Photo gallery for one article. start passes the article uid, the first photo index and the
 * article name, and onCreate shows the name in the action bar over a black container.
 * createFragment gives the uid and index to the photos fragment. As a FullScreenListener, the
 * screen hides the toolbar on onFullScreenEnter and shows it again on onFullScreenExit.
 */
package com.renmetor.flux.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.renmetor.flux.fragments.FragmentsPhotos;
import com.renmetor.flux.listener.FullScreenListener;
import com.renmetor.sportsauvergne.R;

public class ActivityPhotosArticles extends AbstractActivityFluxSinglePane implements
        FullScreenListener {

    /**
     * Does nothing when ctx is null.
     */
    public static void start(Context ctx, long uidArticle, int indexPhoto, String nameArticle) {
        if (ctx != null) {
            Intent intent = new Intent(ctx, ActivityPhotosArticles.class);
            intent.putExtra("uid_article", uidArticle);
            intent.putExtra("index_photo", indexPhoto);
            intent.putExtra("name_article", nameArticle);
            ctx.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getSupportActionBar() != null) {
            String nameArticle = getIntent().getStringExtra("name_article");
            if (!TextUtils.isEmpty(nameArticle)) {
                getSupportActionBar().setTitle(nameArticle);
            }
        }
        // Placed after super.onCreate, so the container is looked up only once the parent has
        // created the screen.
        findViewById(R.id.container_linearlayout).setBackgroundColor(getResources().getColor(R
                .color.black));
    }

    @Override
    protected Fragment createFragment() {
        long uidArticle = 0;
        int indexPhoto = 0;
        if (getIntent() != null) {
            uidArticle = getIntent().getLongExtra("uid_article", 0);
            indexPhoto = getIntent().getIntExtra("index_photo", 0);
        }
        return FragmentsPhotos.newInstance(uidArticle, indexPhoto);
    }

    @Override
    public void onFullScreenEnter() {
        // INVISIBLE rather than GONE keeps the toolbar's space in the layout, so the content below
        // does not shift.
        toolbar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFullScreenExit() {
        toolbar.setVisibility(View.VISIBLE);
    }
}
