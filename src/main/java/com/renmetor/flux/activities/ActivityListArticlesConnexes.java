/*
 * Pages through related articles. start passes a list of article uids and the index to show first,
 * and createFragment reads them back for the related-articles fragment. The search menu item opens
 * search with empty arguments before the parent handles the item.
 */
package com.renmetor.flux.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.renmetor.flux.fragments.FragmentArticlesConnexes;
import com.renmetor.sportsauvergne.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityListArticlesConnexes extends AbstractArticleActivity {

    public static void start(Activity activity, List<Long> uidArticles, int index) {
        if (activity != null) {
            Intent intent = new Intent(activity, ActivityListArticlesConnexes.class);
            // The cast means callers must pass a serializable list such as ArrayList. The key
            // spelling must match the one read in createFragment.
            intent.putExtra("uids_articles_connnexs", (Serializable) uidArticles);
            intent.putExtra("index_current_article", index);
            activity.startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_actionbar_search) {
            ActivitySearch.start(this, "", "");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Fragment createFragment() {

        List<Long> uidArticles = new ArrayList<>();
        int index = 0;

        if (getIntent() != null) {
            // If the extra is absent this yields null, replacing the empty-list default.
            uidArticles = (List<Long>) getIntent().getSerializableExtra("uids_articles_connnexs");
            index = getIntent().getIntExtra("index_current_article", 0);
        }

        fragment = FragmentArticlesConnexes.newInstance(index, uidArticles);
        return fragment;
    }
}
