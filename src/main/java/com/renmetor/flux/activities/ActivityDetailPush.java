/*
 * Shows one article that was opened from a push message. createFragment builds an Article holding
 * only the uid from the uid_article_push extra and gives it to the detail fragment supplied by the
 * resolver. The home button and back both go through navigateToHome, which opens the article list
 * activity with the page uid and section from the push extras and finishes this screen.
 */
package com.renmetor.flux.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.renmetor.flux.model.Article;
import com.renmetor.flux.utils.ActivityAndFragmentHelper;

public class ActivityDetailPush extends AbstractArticleActivity {

    // Action Bar

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                navigateToHome();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        navigateToHome();
        super.onBackPressed();
    }

    /**
     * Also called by subclasses. uid_page_push becomes -1 when it is absent, and the section may
     * be null.
     */
    protected void navigateToHome() {
        Intent intent = new Intent(this, ActivityAndFragmentHelper.getResolver().getArticleListActivityClass());
        if (getIntent() != null) {
            long uidPage = getIntent().getLongExtra("uid_page_push", -1);
            String uidSection = getIntent().getStringExtra("uid_sections_push");
            intent.putExtra("uid_page", uidPage);
            intent.putExtra("uid_page_section", uidSection);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected Fragment createFragment() {
        // Stays 0 when the intent lacks the extra, for example after a failed link parse.
        long uidArticle = 0;
        if (getIntent() != null) {
            uidArticle = getIntent().getLongExtra("uid_article_push", 0);
        }

        Article article = new Article();
        article.uid = uidArticle;

        fragment = ActivityAndFragmentHelper.getResolver().createArticleDetailFragment();

        Bundle args = new Bundle();
        args.putSerializable("arg_article", article);
        fragment.setArguments(args);
        return fragment;
    }
}
