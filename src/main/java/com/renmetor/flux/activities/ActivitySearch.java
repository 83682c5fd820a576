/*
 * Hosts the search screen. start passes a page uid and the selected section uids. createFragment
 * copies them into the arguments of whichever search fragment the resolver supplies. If the screen
 * was launched by the search action, back opens the article list instead of leaving.
 */
package com.renmetor.flux.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renmetor.flux.utils.ActivityAndFragmentHelper;

/**
 * Activité pour visionner les resultats
 */
public class ActivitySearch extends AbstractActivityFluxSinglePane {

    private static final String TAG = ActivitySearch.class.getSimpleName();

    public static void start(Activity activity, String uidPage, String uidsSectionsSelected) {
        Intent intent = new Intent(activity, ActivitySearch.class);
        // The page uid travels under "uid_page" and reaches the fragment as "UID_PAGE".
        intent.putExtra("uid_page", uidPage);
        intent.putExtra("uids_sections", uidsSectionsSelected);
        activity.startActivity(intent);
    }

    protected void openDefaultActivity() {
        // The list activity class comes from the resolver. finish removes the search screen from
        // the back stack.
        Intent intent = new Intent(this, ActivityAndFragmentHelper.getResolver().getArticleListActivityClass());

        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // A search action launch may have no list screen under it, so back opens one explicitly.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("com.google.android.gms.actions.SEARCH_ACTION")) {
            openDefaultActivity();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected Fragment createFragment() {
        String uidPage = "";
        String uidsSections = "";
        if (getIntent() != null) {
            // These become null when the extras are missing. Launches through the search action
            // carry no such extras.
            uidPage = getIntent().getStringExtra("uid_page");
            uidsSections = getIntent().getStringExtra("uids_sections");
        }

        Bundle bundle = new Bundle();
        bundle.putString("UID_PAGE", uidPage);
        bundle.putString("UIDS_SECTIONS_SELECTED", uidsSections);

        // The resolver decides the fragment class. It must read the "UID_PAGE" and
        // "UIDS_SECTIONS_SELECTED" arguments.
        Fragment fragment = ActivityAndFragmentHelper.getResolver().createSearchFragment();
        fragment.setArguments(bundle);

        return fragment;
    }
}
