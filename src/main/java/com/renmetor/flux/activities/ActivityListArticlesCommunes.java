/*
 * Lists the articles of one commune. start puts the commune code and name into extras and launches
 * the screen. createFragment reads them back and builds the list fragment with its third argument
 * set to false.
 */
package com.renmetor.flux.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.renmetor.flux.fragments.FragmentListArticlesCommunes;

public class ActivityListArticlesCommunes extends AbstractActivityFluxSinglePane {

    /**
     * Needs a non-null activity, since both the intent and startActivity use it directly.
     */
    public static void start(Activity activity, String codeInsee, String nomCommune) {
        Intent intent = new Intent(activity, ActivityListArticlesCommunes.class);
        intent.putExtra("code_insee", codeInsee);
        intent.putExtra("nom_commune", nomCommune);
        activity.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        String codeInsee = "";
        String nomCommune = "";
        if (getIntent() != null) {
            codeInsee = getIntent().getStringExtra("code_insee");
            nomCommune = getIntent().getStringExtra("nom_commune");
        }
        return FragmentListArticlesCommunes.newInstance(codeInsee, nomCommune, false);
    }
}
