/*
 * Screen for writing a comment on an article. start passes the article uid and title as extras,
 * and createFragment reads them back for the new-comment fragment.
 */
package com.renmetor.flux.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.renmetor.flux.fragments.FragmentNouveauCommentaire;

public class ActivityNouveauCommentaire extends AbstractActivityFluxSinglePane {

    /**
     * Has no null check, so callers must pass a live activity.
     */
    public static void start(Activity activity, long uidArticle, String titre) {
        Intent intent = new Intent(activity, ActivityNouveauCommentaire.class);
        intent.putExtra("uid_article", uidArticle);
        intent.putExtra("titre_article", titre);
        activity.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        long uidArticle = 0;
        String titreArticle = "";
        if (getIntent() != null) {
            uidArticle = getIntent().getLongExtra("uid_article", 0);
            titreArticle = getIntent().getStringExtra("titre_article");
        }
        return FragmentNouveauCommentaire.newInstance(uidArticle, titreArticle);
    }
}
