/*
 * Fetches one page of articles for a section and stores them through a single ContentResolver
 * batch. Each article becomes an article row, a section link, mise en forme rows and image rows,
 * and each publi-reportage adds its own operations. Before the batch, the server's Date header is
 * saved as the real date and the response's oasPage is saved for the section. After the batch, the
 * fetch time in seconds is stored under a key built from section id and page size. Two queries
 * compare, hash and are equal by section, page and page size.
 */
package com.renmetor.flux.rest.queries;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;

import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.decorator.ArticleDecorator;
import com.renmetor.flux.model.Article;
import com.renmetor.flux.model.Articles;
import com.renmetor.flux.model.PubliReportage;
import com.renmetor.flux.rest.api.ApiManager;
import com.renmetor.flux.utils.PreferencesUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

/**
 * A query that the AbstractQuery machinery runs through runQuery; sectionId, page and perPage are
 * fixed at construction and identify the request.
 */
public class QueryGetArticles extends AbstractQuery implements Comparable {

    private static final String TAG = QueryGetArticles.class.getSimpleName();
    public final String sectionId;
    public final int page, perPage;
    /**
     * Copied from the response body during runQuery; it stays null until a response has been read.
     */
    public String oasPage;
    /**
     * Filled by runQuery with the articles of the fetched page, so callers can read them after the
     * query has run.
     */
    public List<Article> articles = new ArrayList<>();



    public QueryGetArticles(String sectionId, int page, int perPage, String errorMessage) {
        super(AbstractQuery.Priority.MID, errorMessage);
        this.page = page;
        this.perPage = perPage;
        this.sectionId = sectionId;
    }

    /**
     * Returns the number of articles in the response body and also appends them to the public
     * articles list. When there is no application instance, the network call is skipped and the
     * result is the size of a freshly built Articles object. Any exception inside the processing
     * block is caught there, which skips the remaining steps of that block.
     */
    @Override
    protected int runQuery(ApiManager apiManager) {
        CFApplication cfApplication = CFApplication.getInstance();
        // Every helper appends to this one list, and it is applied once at the end, so the
        // provider receives the whole page in a single batch.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        Articles articles = new Articles();
        if (cfApplication != null) {
            final ContentResolver resolver = cfApplication.getApplicationContext().getContentResolver();

            Response<Articles> response = null;
            try {
                response = apiManager.getArticles(sectionId, page, perPage).execute();
            } catch (IOException e) {
                // a network failure is the query's failure, not an empty answer
                throw new IllegalStateException(e);
            }

            if(response != null) {
                try {
                    // store the server's "Date" header as the real current date
                    for(String headerName : response.headers().names()) {
                        // Header names are compared case-sensitively, and only the first header
                        // named exactly Date is used, because the loop breaks after it.
                        if( headerName.equals("Date")) {
                            String actualDate = response.headers().get(headerName);
                            // The pattern matches the HTTP date format. Locale.US keeps weekday
                            // and month names in English whatever the device locale, and kk is the
                            // 1 to 24 hour field.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss Z", Locale.US);
                            Date serverDate = dateFormat.parse(actualDate);
                            // getTime gives milliseconds since the epoch, which is the unit stored
                            // as the real date.
                            PreferencesUtils.setRealDate(cfApplication.getApplicationContext(), serverDate.getTime());
                            break;
                        }
                    }
                    articles = response.body();
                    this.oasPage = articles.oasPage;
                    // For each article the helpers run in a fixed order: article row, section
                    // link, mise en forme, then images. Each appends to the same ops list, so that
                    // order holds inside the batch.
                    for (Article article : articles.articles) {
                        //article section
                        addArticleUpdate(new ArticleDecorator(article).toContentValues(), ops);
                        addSectionArticles(article, ops, resolver);
                        //article mise en forme
                        addMiseEnFormeOperations(article, ops);
                        //images
                        addImageOperations(article, ops);
                    }
                    for (PubliReportage reportage : articles.publiReportages) {
                        addReportageOperations(reportage, ops, resolver);
                    }
                    // This is saved before applyBatch, so the oasPage is kept even if the batch
                    // then throws.
                    PreferencesUtils.saveSection(cfApplication.getApplicationContext(), sectionId, this.oasPage);
                    resolver.applyBatch("com.renmetor.sportsauvergne.provider", ops);
                    // This is reached only when applyBatch returns normally. The key joins section
                    // id and page size as text, so section "42" with perPage 20 gives "4220".
                    // Dividing by 1000L turns milliseconds into whole seconds.
                    PreferencesUtils.saveLongPref(cfApplication.getApplicationContext(), sectionId + Integer.toString(perPage), System.currentTimeMillis() / 1000L);
                } catch (Exception e) {
                }
            }
        }
        // addAll appends, so running the same instance twice leaves the page in the list twice.
        this.articles.addAll(articles.articles);
        return articles.articles.size();
    }

    @Override
    public int compareTo(Object o) {
        QueryGetArticles another = (QueryGetArticles) o;
        return compareArticles(another);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QueryGetArticles that = (QueryGetArticles) o;

        // Equal when page and perPage match and the section ids are equal; two null ids also count
        // as equal.
        return (page == that.page &&
                perPage == that.perPage &&
                !(sectionId != null ? !sectionId.equals(that.sectionId) : that.sectionId != null));
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals uses. For example, a null sectionId with page
        // 2 and perPage 10 gives 0, then 31*0+2 = 2, then 31*2+10 = 72.
        int result = sectionId != null ? sectionId.hashCode() : 0;
        result = 31 * result + page;
        result = 31 * result + perPage;
        return result;
    }

    /**
     * Orders by section id as text, then by page, then by page size. For example, ("a", 2, 10)
     * sorts before ("a", 3, 5) because the pages decide it.
     */
    public int compareArticles(QueryGetArticles another) {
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
