/*
 * Same extras as ActivitySearchDetail, under the same keys, but startSA opens this class and
 * createFragment builds FragmentArticleSearchDetailSA. The search menu handling is inherited
 * unchanged.
 */
package com.renmetor.flux.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.renmetor.flux.fragments.FragmentArticleSearchDetailSA;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivitySearchDetailSA extends ActivitySearchDetail {
    /**
     * Has to target this class, because the parent's start opens ActivitySearchDetail itself.
     */
    public static void startSA(Activity activity, int posArticle,
                              List<Long> uidsArticles,
                              long uidPage,
                              String uidsSections,
                              String search) {

        Intent intent = new Intent(activity, ActivitySearchDetailSA.class);
        intent.putExtra("pos_article", posArticle);
        intent.putExtra("uids_articles", (Serializable) uidsArticles);
        intent.putExtra("arg_page_uid", uidPage);
        intent.putExtra("arg_uids_section", uidsSections);
        intent.putExtra("search", search);
        activity.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {

        int posArticle = 0;
        List<Long> uidsArticles = new ArrayList<>();
        long uidPage = 0;
        String uidsSections = "";
        String search = "";

        if (getIntent() != null) {
            posArticle = getIntent().getIntExtra("pos_article", 0);
            uidsArticles = (List) getIntent().getSerializableExtra("uids_articles");
            uidPage = getIntent().getLongExtra("arg_page_uid", 0);
            uidsSections = getIntent().getStringExtra("arg_uids_section");
            search = getIntent().getStringExtra("search");
        }

        // Receives the same five values as the parent's fragment. Only the fragment class differs.
        fragment = FragmentArticleSearchDetailSA.newInstance(posArticle, uidsArticles, uidPage, uidsSections, search) ;

        return fragment;
    }
}
