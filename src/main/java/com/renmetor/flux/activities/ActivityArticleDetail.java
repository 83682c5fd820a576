/*
 * Article detail screen: start packs the page uid, article position, section uids, pushed article
 * id and section title into an intent, and createFragment reads them back to build a
 * FragmentArticleDetail.
 */
package com.renmetor.flux.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.renmetor.flux.fragments.FragmentArticleDetail;

public class ActivityArticleDetail extends AbstractArticleActivity {

    /**
     * Launched from the application context; a null context does nothing.
     */
    public static void start(Context context, long pageUid, int posArticle, String uidsSection, long articleIdPush, String titreSection) {
        if (context != null) {
            Intent intent = new Intent(context.getApplicationContext(), ActivityArticleDetail.class);
            intent.putExtra("arg_page_uid", pageUid);
            intent.putExtra("arg_pos_article", posArticle);
            intent.putExtra("arg_uids_section", uidsSection);
            intent.putExtra("id_article_push", articleIdPush);
            intent.putExtra("titre section", titreSection);
            context.startActivity(intent);
        }
    }

    @Override
    protected Fragment createFragment() {
        long articleIdPush = 0;
        long pageUid = -1;
        int posArticle = -1;
        String uidsSection = "";
        String titreSection = "";
        // Missing extras fall back to -1 for the page uid and position and 0 for the pushed
        // article id; the string extras come back null when absent.
        if (getIntent() != null) {
            pageUid = getIntent().getLongExtra("arg_page_uid", -1);
            posArticle = getIntent().getIntExtra("arg_pos_article", -1);
            uidsSection = getIntent().getStringExtra("arg_uids_section");
            articleIdPush = getIntent().getLongExtra("id_article_push", 0);
            titreSection = getIntent().getStringExtra("titre section");
        }
        // Kept in the inherited field so that results with request code 10000 are forwarded to
        // this fragment.
        fragment = FragmentArticleDetail.newInstance(pageUid, posArticle, uidsSection, articleIdPush, titreSection);
        return fragment;
    }
}
