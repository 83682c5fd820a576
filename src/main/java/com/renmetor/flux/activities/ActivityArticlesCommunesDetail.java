/*
 * Opens the article detail screen for one commune. start packs the commune code, the article
 * position, the page key and the title into intent extras, and createFragment reads them back
 * under the same keys to build the detail list fragment. The search menu item opens the search
 * screen for this commune before the parent class handles the item.
 */
package com.renmetor.flux.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.renmetor.flux.fragments.FragmentListArticlesCommunesDetail;
import com.renmetor.sportsauvergne.R;

public class ActivityArticlesCommunesDetail extends AbstractArticleActivity {

    /**
     * Set by createFragment from the intent and null until then.
     */
    private String codeInsee;
    private String oasPage;


    public static void start(Activity activity, int posArticle, String codeInsee, String oasPage,
                             String titre) {
        Intent intent = new Intent(activity, ActivityArticlesCommunesDetail.class);
        intent.putExtra("arg_code_insee", codeInsee);
        intent.putExtra("arg_pos_article", posArticle);
        intent.putExtra("oas_page", oasPage);
        // The key contains a space and must match the one read in createFragment exactly.
        intent.putExtra("nom commune", titre);
        activity.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_actionbar_search) {
            // Search gets the code "2" and the commune code read straight from the intent, not
            // from the field. With no early return, the parent's handler still runs afterwards.
            ActivitySearch.start(this, "2", getIntent().getStringExtra("arg_code_insee"));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Fragment createFragment() {

        // These defaults only survive when there is no intent; posArticle also falls back to 0
        // when its extra is absent.
        int posArticle = 0;
        String titre = "";

        if (getIntent() != null) {
            codeInsee = getIntent().getStringExtra("arg_code_insee");
            posArticle = getIntent().getIntExtra("arg_pos_article", 0);
            oasPage = getIntent().getStringExtra("oas_page");
            titre = getIntent().getStringExtra("nom commune");
        }
        // Stored in the inherited fragment field as well as returned.
        fragment = FragmentListArticlesCommunesDetail.newInstance(posArticle, codeInsee, oasPage, titre);
        return fragment;
    }

}
