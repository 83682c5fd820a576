/*
 * Section management screen for one page. newIntent stores the page uid, position and title,
 * onCreate chooses the action bar title from the uid, and createFragment passes the uid and title
 * to the section fragment. Leaving through back posts an EventNewSections carrying the page uid on
 * the events manager.
 */
package com.renmetor.flux.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renmetor.flux.fragments.FragmentGestionSection;
import com.renmetor.flux.rest.events.EventNewSections;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.sportsauvergne.R;

public class ActivityGestionSections extends AbstractActivityFluxSinglePane {

    public static Intent newIntent(Activity activity, long uidPage, String titrePage, int posPage) {
        Intent intent = null;
        if (activity != null) {
            intent = new Intent(activity, ActivityGestionSections.class);
            intent.putExtra("uid_page", uidPage);
            intent.putExtra("pos_page", posPage);
            intent.putExtra("titre_page", titrePage);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getSupportActionBar() != null) {
            long uidPage = getIntent().getLongExtra("uid_page", 0);
            // Page uid 3 gets the departments and countries title. Every other uid, including the
            // default 0, gets the default title.
            if (uidPage == 3L) {
                getSupportActionBar().setTitle(getString(R.string.sections_title_dpts_pays));
            } else {
                getSupportActionBar().setTitle(getString(R.string.sections_title_default));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The event is posted before the default back handling runs.
        postNewSections();
        super.onBackPressed();
    }

    @Override
    protected Fragment createFragment() {
        long uidPage = 0;
        String titrePage = "";
        if (getIntent() != null) {
            uidPage = getIntent().getLongExtra("uid_page", 0);
            titrePage = getIntent().getStringExtra("titre_page");
        }

        return FragmentGestionSection.newInstance(uidPage, titrePage);
    }

    private void postNewSections() {
        // An absent uid posts the event with 0.
        long uid = getIntent().getLongExtra("uid_page", 0);
        EventsManager.post(new EventNewSections(uid));
    }
}
