/*
 * Fetches the breaking news for one section id through getBreakingNews and stores each article
 * through a single ContentResolver batch. Each article adds only its article row, section link and
 * image operations; no mise en forme rows are written. The response body stays available through
 * getArticles. Queries are identified by sectionId alone, for equality, hashing and ordering.
 */
package com.renmetor.flux.rest.queries;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.util.Log;

import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.decorator.ArticleDecorator;
import com.renmetor.flux.model.Article;
import com.renmetor.flux.model.Articles;
import com.renmetor.flux.rest.api.ApiManager;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

public class QueryGetBreakingNewsCommunes extends AbstractQuery implements Comparable {

    private static final String TAG = QueryGetBreakingNewsCommunes.class.getSimpleName();

    public final String sectionId;
    /**
     * The last response body read by runQuery; getArticles returns it, and it is null before the
     * query has run.
     */
    private Articles articles;

    public QueryGetBreakingNewsCommunes(String sectionId, String errorMessage) {
        super(AbstractQuery.Priority.MID, errorMessage);
        this.sectionId = sectionId;
    }

    /**
     * Returns the number of articles in the stored body, whether or not applyBatch succeeded. It
     * returns 0 when the application instance is missing or the body or its list is null.
     */
    @Override
    protected int runQuery(ApiManager apiManager) {
        CFApplication cfApplication = CFApplication.getInstance();
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        if (cfApplication != null) {
            final ContentResolver resolver = cfApplication.getApplicationContext().getContentResolver();
            Response<Articles> response = null;
            try {
                response = apiManager.getBreakingNews(sectionId).execute();
            } catch (IOException e) {
                // a network failure is the query's failure, not an empty answer
                throw new IllegalStateException(e);
            }

            if (response != null) {
                articles = response.body();
                // With a null body or list, no operations are added, but the empty batch is still
                // applied below.
                if(articles != null && articles.articles != null) {
                    for( Article article : articles.articles) {
                        //article section
                        addArticleUpdate(new ArticleDecorator(article).toContentValues(), ops);
                        addSectionArticles(article, ops, resolver);
                        //images
                        addImageOperations(article, ops);
                    }
                }
              // A batch failure is logged only; the stored articles and the returned count stay as
              // received.
              try{
                  resolver.applyBatch("com.renmetor.sportsauvergne.provider", ops);
              }catch (Exception e){
                  Log.e(TAG, "Erreur : " + e.getMessage());
              }
            }
        }
        return articles != null && articles.articles != null ? articles.articles.size() : 0;
    }

    @Override
    public int compareTo(Object o) {
        QueryGetBreakingNewsCommunes another = (QueryGetBreakingNewsCommunes) o;
        return compareCommunes(another);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QueryGetBreakingNewsCommunes that = (QueryGetBreakingNewsCommunes) o;

        // Equality rests on sectionId alone, with two null ids counting as equal.
        return !(sectionId != null ? !sectionId.equals(that.sectionId) : that.sectionId != null);
    }

    @Override
    public int hashCode() {
        return sectionId != null ? sectionId.hashCode() : 0;
    }

    /**
     * Plain string comparison of the section ids, matching the single field used by equals.
     */
    public int compareCommunes(QueryGetBreakingNewsCommunes another) {
        return sectionId.compareTo(another.sectionId);
    }

    /**
     * Gives the body read by the last runQuery call, or null if none has been read.
     */
    public Articles getArticles() {
        return articles;
    }
}
