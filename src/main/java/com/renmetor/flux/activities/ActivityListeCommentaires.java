/*
 * Shows the comments of one article. start does nothing for a null activity; otherwise it sends
 * the article uid and title as extras, which createFragment reads back for the comments fragment.
 */
package com.renmetor.flux.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.renmetor.flux.fragments.FragmentCommentaires;

public class ActivityListeCommentaires extends AbstractActivityFluxSinglePane {

    public static void start(Activity activity, long uidArticle, String titre) {
        if (activity != null) {
            Intent intent = new Intent(activity, ActivityListeCommentaires.class);
            intent.putExtra("uid_article", uidArticle);
            intent.putExtra("titre_article", titre);
            activity.startActivity(intent);
        }
    }

    @Override
    protected Fragment createFragment() {
        long uidArticle = 0;
        String titreArticle = "";
        if (getIntent() != null) {
            // An absent uid gives 0 and an absent title gives null.
            uidArticle = getIntent().getLongExtra("uid_article", 0);
            titreArticle = getIntent().getStringExtra("titre_article");
        }
        return FragmentCommentaires.newInstance(uidArticle, titreArticle);
    }
}
