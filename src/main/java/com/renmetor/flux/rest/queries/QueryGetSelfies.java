/*
 * Fetches one page of articles through getArticlesPage and stores them in one ContentResolver
 * batch, like the other article queries. The section-link step is overridden so that every article
 * is linked to the section whose uid comes from the uid_section_photos string resource, whatever
 * sectionId was requested. The article count is returned only when the batch is applied in full,
 * and ordering between two selfie queries always yields 0.
 */
package com.renmetor.flux.rest.queries;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.decorator.ArticleDecorator;
import com.renmetor.flux.model.Article;
import com.renmetor.flux.model.Articles;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.rest.api.ApiManager;
import com.renmetor.sportsauvergne.R;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

public class QueryGetSelfies extends AbstractQuery implements Comparable {

    private static final String TAG = QueryGetSelfies.class.getSimpleName();
    public final String sectionId;
    private int page, perPage;

    public QueryGetSelfies(String sectionId, int page, int perPage, String errorMessage) {
        super(AbstractQuery.Priority.MID, errorMessage);
        this.page = page;
        this.perPage = perPage;
        this.sectionId = sectionId;
    }

    /**
     * Returns 0 for a null response or body, or for any exception while building or applying
     * operations; otherwise it returns the number of articles. IOException from the call becomes
     * IllegalStateException.
     */
    @Override
    protected int runQuery(ApiManager apiManager) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        final ContentResolver resolver = CFApplication.getInstance().getApplicationContext().getContentResolver();

        Response<Articles> response = null;
        try {
            response = apiManager.getArticlesPage(sectionId, page, perPage).execute();
        } catch (IOException e) {
            // a network failure is the query's failure, not an empty answer
            throw new IllegalStateException(e);
        }

        if (response == null) return 0;
        Articles articles = response.body();
        if (articles == null) return 0;

        try {
            for (Article article : articles.articles) {
                //article section
                addArticleUpdate(new ArticleDecorator(article).toContentValues(), ops);
                // This call is dispatched to the override below, which links the article to the
                // photos section uid rather than to sectionId.
                addSectionArticles(article, ops, resolver);
                //article mise en forme
                addMiseEnFormeOperations(article, ops);
                //images
                addImageOperations(article, ops);
            }
            // A single batch writes all rows of the page; the count below is returned only after
            // it completes.
            resolver.applyBatch("com.renmetor.sportsauvergne.provider", ops);
            return articles.articles.size();
        } catch (Exception ignored) { }

        return 0;
    }

    // links the article to the photos section
    @Override
    protected void addSectionArticles(final Article article, ArrayList<ContentProviderOperation> ops, ContentResolver resolver) {
        Uri uri = CFContract.SectionArticle.contentUri;
        String articleUid = String.valueOf(article.uid);
        // The section uid is read from resources on each call, so it is the same for every article
        // in a batch.
        String selfiesUid = CFApplication.getInstance().getString(R.string.uid_section_photos);

        ContentValues values = new ContentValues();
        values.put("uid_article", articleUid);
        values.put("uid_section", selfiesUid);
        // The two arguments bind to uid_article and uid_section in that order.
        String[] selectionArgs = new String[]{ articleUid, String.valueOf(selfiesUid) };
        // Only an update is queued. If no link row exists yet, CFProvider.update inserts it.
        ops.add(ContentProviderOperation.
                newUpdate(uri)
                .withValues(values)
                .withSelection("uid_article=? AND uid_section=?",selectionArgs)
                .withYieldAllowed(false)
                .build());
    }

    @Override
    public int compareTo(Object o) {
        QueryGetSelfies another = (QueryGetSelfies) o;
        return compareSelfies(another);
    }

    /**
     * Returns 0 for every pair, so no selfie query orders before another.
     */
    public int compareSelfies(QueryGetSelfies another) {
        return 0;
    }
}
