/*
 * Opens one article in detail. start packs the page, position, sections, pushed article uid,
 * title, a flag and a colour into intent extras. createFragment reads them back into
 * FragmentSAArticleDetail, and onCreate tints the toolbar with the colour.
 */
package com.renmetor.flux.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renmetor.flux.fragments.FragmentSAArticleDetail;
import com.renmetor.sportsauvergne.R;

/**
 * Activité pour visionner le detail d'un single article
 */
public class ActivitySADetail extends ActivityArticleDetail {

    public static void start( Context context,
                             long uidPage,
                             int currentPosition,
                             String uidsSections,
                             long uidArticlePush,
                             String titre,
                             boolean isBn,
                             int color){

        // A null context starts nothing.
        if (context != null) {

            Intent intent = new Intent(context.getApplicationContext(), ActivitySADetail.class);
            intent.putExtra("arg_page_uid", uidPage);
            intent.putExtra("arg_pos_article", currentPosition);
            intent.putExtra("arg_uids_section", uidsSections);
            intent.putExtra("id_article_push", uidArticlePush);
            // The key contains a space. It must match the key read in createFragment exactly.
            intent.putExtra("titre section", titre);
            intent.putExtra("is_bn", isBn);
            intent.putExtra("color",color);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // Without a "color" extra, the tint falls back to the primary colour.
            tintToolbarButtons(getIntent().getIntExtra("color", getResources().getColor(R.color.colorPrimary)));
        }


    }

    @Override
    protected Fragment createFragment() {
        // These defaults hold only when there is no intent. Missing string extras come back as
        // null from getStringExtra, not as "".
        long uidArticlePush = 0L;
        long uidPage = -1L;
        String uidsSections = "";
        int posArticle = -1;
        String titre = "";
        boolean isBn = false;

        if (getIntent() != null) {
            uidPage = getIntent().getLongExtra("arg_page_uid",-1);
            posArticle = getIntent().getIntExtra("arg_pos_article", -1);
            uidsSections = getIntent().getStringExtra("arg_uids_section");
            uidArticlePush = getIntent().getLongExtra("id_article_push",0);
            titre = getIntent().getStringExtra("titre section");
            isBn = getIntent().getBooleanExtra("is_bn", false);
        }
        fragment = FragmentSAArticleDetail.newInstance(uidPage, posArticle, uidsSections, uidArticlePush, titre, isBn) ;
        return fragment;
    }
}
