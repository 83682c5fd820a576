/*
 * Opens an article from a link. onCreate pulls a numeric article uid out of the last path segment
 * of the intent's data URL and stores it as the uid_article_push extra that the parent's
 * createFragment reads. When any parsing step fails, the parent screen is still created and then
 * navigateToHome replaces it with the article list.
 */
package com.renmetor.flux.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class ActivityDetailDeepLinking extends ActivityDetailPush {

    private static final String className = ActivityDetailDeepLinking.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean errorParsing = false;
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getDataString())) {
            String uidArticleString;
            // L'uid de l'article est extrait du dernier segment de l'URL
            String uriString = getIntent().getDataString();
            String lastSegment = Uri.parse(uriString).getLastPathSegment();
            if (lastSegment != null) {
                // Worked case: for the segment abc_x123-slug.html, the last underscore part is
                // x123-slug.html and the text before its first dash is x123. Dropping the first
                // character gives 123, which parses to 123.
                String[] arrayIdUid = lastSegment.split("_");
                if (arrayIdUid.length > 0) {
                    // On split par le tiret pour retrouver l'id
                    String[] arrayIdTemp = arrayIdUid[arrayIdUid.length - 1].split("-");
                    if (arrayIdTemp.length > 0) {
                        uidArticleString = arrayIdTemp[0];
                        if (uidArticleString.length() > 1) {
                            // A one-character part is kept as is, so it must itself be a digit to
                            // parse.
                            uidArticleString = uidArticleString.substring(1);
                        }
                        // This covers segments without a dash: x42.html becomes 42.html after the
                        // substring and then 42.
                        uidArticleString = uidArticleString.replace(".html", "");
                        try {
                            long uidArticle = Long.parseLong(uidArticleString);
                            getIntent().putExtra("uid_article_push", uidArticle);
                        } catch (NumberFormatException n) {
                            errorParsing = true;
                        }
                    } else {
                        errorParsing = true;
                    }
                } else {
                    errorParsing = true;
                }
            } else {
                errorParsing = true;
            }
        } else {
            errorParsing = true;
        }
        // Parsing and the extra are done before the parent's onCreate. Navigation home happens
        // after it, so the screen is created in both cases.
        super.onCreate(savedInstanceState);
        if (errorParsing) {
            navigateToHome(); // Si l'uid de l'article n'a pas pu être extrait de l'URL
        }
    }
}
