/*
 * Fetches one page of articles through getArticlesByInsee, passing sectionId as its key, and
 * stores every article and publi-reportage in one ContentResolver batch. The per-article steps
 * match the section article query: article row, section link, mise en forme, then images. Unlike
 * that query, it saves no server date, section or timestamp preferences. Two queries compare, hash
 * and are equal by sectionId, page and perPage.
 */
package com.renmetor.flux.rest.queries;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.util.Log;

import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.decorator.ArticleDecorator;
import com.renmetor.flux.model.Article;
import com.renmetor.flux.model.Articles;
import com.renmetor.flux.model.PubliReportage;
import com.renmetor.flux.rest.api.ApiManager;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

public class QueryGetArticlesCommunes extends AbstractQuery implements Comparable {

    private static final String TAG = QueryGetArticles.class.getSimpleName();
    public final String sectionId;
    public final int page, perPage;
    /**
     * Set from the response body during runQuery and left null until a response has been read.
     */
    public String oasPage;
    public QueryGetArticlesCommunes(String sectionId, int page, int perPage, String errorMessage) {
        super(AbstractQuery.Priority.MID, errorMessage);
        this.page = page;
        this.perPage = perPage;
        this.sectionId = sectionId;
    }

    /**
     * Returns the number of articles only when applyBatch succeeds. It returns 0 when the
     * application instance or the response is missing, or when the batch throws; that exception is
     * logged.
     */
    @Override
    protected int runQuery(ApiManager apiManager) {
        CFApplication cfApplication = CFApplication.getInstance();
        // Operations from all articles and reportages gather here so they are applied in one
        // batch.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        if (cfApplication != null) {
            final ContentResolver resolver = cfApplication.getApplicationContext().getContentResolver();

            Response<Articles> response = null;
            try {
                response = apiManager.getArticlesByInsee(sectionId, page, perPage).execute();
            } catch (IOException e) {
                // a network failure is the query's failure, not an empty answer
                throw new IllegalStateException(e);
            }

            if(response != null) {
                Articles articles = response.body();
                this.oasPage = articles.oasPage;
                // The four helper calls per article append to the shared list in this order, and
                // the batch preserves that order.
                for (Article article : articles.articles) {
                    //article section
                    addArticleUpdate(new ArticleDecorator(article).toContentValues(), ops);
                    addSectionArticles(article, ops, resolver);
                    //article mise en forme
                    addMiseEnFormeOperations(article, ops);
                    //images
                    addImageOperations(article, ops);
                }
                // Reportage operations come after all article operations in the batch.
                for (PubliReportage reportage : articles.publiReportages) {
                    addReportageOperations(reportage, ops, resolver);
                }
              try{
                  resolver.applyBatch("com.renmetor.sportsauvergne.provider", ops);
                  // The count is returned inside the try, so a failed batch falls through to the
                  // final return of 0.
                  return articles.articles.size();
              }catch (Exception e){
                  Log.e(TAG, "Erreur : " + e.getMessage());
              }
            }
        }
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        QueryGetArticlesCommunes another = (QueryGetArticlesCommunes) o;
        return compareArticles(another);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QueryGetArticlesCommunes that = (QueryGetArticlesCommunes) o;

        // Equal when page and perPage match and the section ids are equal, with two nulls counting
        // as equal.
        return (page == that.page &&
                perPage == that.perPage &&
                !(sectionId != null ? !sectionId.equals(that.sectionId) : that.sectionId != null));
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals; sectionId null, page 1 and perPage 20 give
        // 31*(31*0+1)+20 = 51.
        int result = sectionId != null ? sectionId.hashCode() : 0;
        result = 31 * result + page;
        result = 31 * result + perPage;
        return result;
    }

    /**
     * Ordered by section id text, then page, then perPage; ties on all three return 0.
     */
    public int compareArticles(QueryGetArticlesCommunes another) {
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
