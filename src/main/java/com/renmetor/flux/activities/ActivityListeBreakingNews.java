package com.renmetor.flux.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.renmetor.flux.fragments.FragmentListeBreakingNews;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages through breaking news. start stores the list of uids and the starting position as extras,
 * and createFragment reads them back for the breaking news fragment, also keeping that fragment in
 * the inherited field.
 */
public class ActivityListeBreakingNews extends AbstractArticleActivity {

    public static void start(Activity activity, List<Long> breakingNews, int posDepart) {
        Intent intent = new Intent(activity, ActivityListeBreakingNews.class);
        // A List implementation that is not serializable fails at this cast with a
        // ClassCastException.
        intent.putExtra("uids_breaking_news", (Serializable) breakingNews);
        intent.putExtra("pos_breaking_news", posDepart);
        activity.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        List<Long> breakingNews = new ArrayList<>();
        int posDepart = 0;
        if (getIntent() != null) {
            // An absent extra gives null here, not the empty list.
            breakingNews = (List<Long>) getIntent().getSerializableExtra("uids_breaking_news");
            posDepart = getIntent().getIntExtra("pos_breaking_news", 0);
        }

        fragment = FragmentListeBreakingNews.newInstance(breakingNews, posDepart);
        return fragment;
    }
}
