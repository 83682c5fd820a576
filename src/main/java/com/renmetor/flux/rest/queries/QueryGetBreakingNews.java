/*
 * Fetches one page of breaking news for a section through getBreakingNewsBySections and stores the
 * articles in one ContentResolver batch. Each article contributes its article row, section link,
 * mise en forme rows and images, but no publi-reportages are read. The response body is kept in a
 * field, and the returned count comes from it. Two queries compare, hash and are equal by
 * sectionId, page and perPage.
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

public class QueryGetBreakingNews extends AbstractQuery implements Comparable {

    private static final String TAG = QueryGetBreakingNews.class.getSimpleName();

    public final String sectionId;
    private int page, perPage;
    /**
     * Holds the last response body read by runQuery; it stays null until then, or if the body was
     * empty.
     */
    private Articles articles;

    public QueryGetBreakingNews(String sectionId, int page, int perPage, String errorMessage) {
        super(AbstractQuery.Priority.MID, errorMessage);
        this.sectionId = sectionId;
        this.page = page;
        this.perPage = perPage;
    }

    /**
     * Returns the number of articles in the stored body, counted even when applyBatch fails. It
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
                response = apiManager.getBreakingNewsBySections(sectionId, page, perPage).execute();
            } catch (IOException e) {
                // a network failure is the query's failure, not an empty answer
                throw new IllegalStateException(e);
            }

            if (response != null) {
                articles = response.body();
                // A null body or a null article list adds no operations, but the empty batch below
                // is still applied.
                if(articles != null && articles.articles != null) {
                    // Per article the helpers append in order: article row, section link, mise en
                    // forme, images.
                    for( Article article : articles.articles) {
                        //article section
                        addArticleUpdate(new ArticleDecorator(article).toContentValues(), ops);
                        addSectionArticles(article, ops, resolver);
                        //article mise en forme
                        addMiseEnFormeOperations(article, ops);
                        //images
                        addImageOperations(article, ops);
                    }
                }

                // A failure here is logged and does not change the returned count.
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
        QueryGetBreakingNews another = (QueryGetBreakingNews) o;
        return compareNews(another);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QueryGetBreakingNews that = (QueryGetBreakingNews) o;

        // Equality needs matching page and perPage and equal section ids, with two nulls counting
        // as equal.
        return (page == that.page &&
                perPage == that.perPage &&
                !(sectionId != null ? !sectionId.equals(that.sectionId) : that.sectionId != null));
    }

    @Override
    public int hashCode() {
        // Same fields as equals; for example, a null id with page 0 and perPage 5 gives 31*0+5 =
        // 5.
        int result = sectionId != null ? sectionId.hashCode() : 0;
        result = 31 * result + page;
        result = 31 * result + perPage;
        return result;
    }

    /**
     * Orders by section id text, then page, then perPage.
     */
    public int compareNews(QueryGetBreakingNews another) {
        int result = sectionId.compareTo(another.sectionId);
        if (result == 0) {
            result = ((Integer)page).compareTo(another.page);
        }
        if (result == 0) {
            result = ((Integer)perPage).compareTo(another.perPage);
        }
        return result;
    }
}
