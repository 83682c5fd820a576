/*
 * Shows the detail of an article chosen from search results. start writes the position, result uid
 * list, page, sections and search text as extras. createFragment reads them back into
 * FragmentArticleDetailSearch. The search menu item opens a new, unfiltered search.
 */
package com.renmetor.flux.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.renmetor.flux.fragments.FragmentArticleDetailSearch;
import com.renmetor.sportsauvergne.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Activité pour visionner le detail d'un single article
 */
public class ActivitySearchDetail extends AbstractArticleActivity {

    public static void start(Activity activity, int posArticle, List<Long> uidsArticles,
                             long uidPage, String uidsSections, String search) {

        Intent intent = new Intent(activity, ActivitySearchDetail.class);
        intent.putExtra("pos_article", posArticle);
        // The cast selects the Serializable overload of putExtra. It works only if the list passed
        // in is a serializable implementation, such as ArrayList.
        intent.putExtra("uids_articles", (Serializable) uidsArticles);
        intent.putExtra("arg_page_uid", uidPage);
        intent.putExtra("arg_uids_section", uidsSections);
        intent.putExtra("search", search);
        activity.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_actionbar_search) {
            // Starts a search with an empty page and empty sections, then still lets the parent
            // handle the item.
            ActivitySearch.start(this, "", "");
        }
        return super.onOptionsItemSelected(item);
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
            // Unchecked raw cast. It gives null if the extra is missing.
            uidsArticles = (List) getIntent().getSerializableExtra("uids_articles");
            uidPage = getIntent().getLongExtra("arg_page_uid", 0);
            uidsSections = getIntent().getStringExtra("arg_uids_section");
            search = getIntent().getStringExtra("search");
        }

        fragment = FragmentArticleDetailSearch.newInstance(posArticle, uidsArticles, uidPage, uidsSections, search);

        return fragment;
    }
}
