/*
 * Fetches one page of photo articles for a section through getPhotos and stores them in one
 * ContentResolver batch. Each article contributes its article row, section link, mise en forme
 * rows and images. The article count is returned only when the whole batch is applied. Ordering
 * between two photo queries always yields 0.
 */
package com.renmetor.flux.rest.queries;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;

import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.decorator.ArticleDecorator;
import com.renmetor.flux.model.Article;
import com.renmetor.flux.model.Articles;
import com.renmetor.flux.rest.api.ApiManager;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

public class QueryGetPhotos extends AbstractQuery implements Comparable {

    private static final String TAG = QueryGetPhotos.class.getSimpleName();
    public final String sectionId;
    private int page, perPage;

    public QueryGetPhotos(int page, int perPage, String sectionId, String errorMessage) {
        super(AbstractQuery.Priority.MID, errorMessage);
        this.page = page;
        this.perPage = perPage;
        this.sectionId = sectionId;
    }

    /**
     * Returns 0 when the response or its body is null, or when anything in the operation building
     * or the batch throws. Otherwise it returns the number of articles written. IOException from
     * the call is rethrown as IllegalStateException.
     */
    @Override
    protected int runQuery(ApiManager apiManager) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        final ContentResolver resolver = CFApplication.getInstance().getApplicationContext().getContentResolver();

        Response<Articles> response = null;
        try {
            response = apiManager.getPhotos(sectionId, page, perPage).execute();
        } catch (IOException e) {
            // a network failure is the query's failure, not an empty answer
            throw new IllegalStateException(e);
        }

        if (response == null) return 0;
        Articles articles = response.body();
        if (articles == null) return 0;

        try {
            // For each article the helpers append in order: article row, section link, mise en
            // forme, images.
            for (Article article : articles.articles) {
                //article section
                addArticleUpdate(new ArticleDecorator(article).toContentValues(), ops);
                addSectionArticles(article, ops, resolver);
                //article mise en forme
                addMiseEnFormeOperations(article, ops);
                //images
                addImageOperations(article, ops);
            }
            resolver.applyBatch("com.renmetor.sportsauvergne.provider", ops);
            // The count is returned only after applyBatch completes; any exception skips it and
            // falls through to 0.
            return articles.articles.size();
        } catch (Exception ignored) { }

        return 0;
    }

    @Override
    public int compareTo(Object o) {
        QueryGetPhotos another = (QueryGetPhotos) o;
        return comparePhotos(another);
    }

    /**
     * Returns 0 for every pair of queries.
     */
    public int comparePhotos(QueryGetPhotos another) {
        return 0;
    }
}
