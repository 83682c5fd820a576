/*
 * Fetches one page of comments for a content id and writes each one to the Commentaire table.
 * Every comment is turned into ContentValues, and upsertValues queries the table by uid to choose
 * between an insert and an update. The chosen operations then run in one ContentResolver batch.
 * Two queries compare, hash and are equal by contentId, page and perPage.
 */
package com.renmetor.flux.rest.queries;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.decorator.CommentaireDecorator;
import com.renmetor.flux.model.Commentaire;
import com.renmetor.flux.model.Commentaires;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.rest.api.ApiManager;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

public class QueryGetCommentaires extends AbstractQuery implements Comparable {

    private static final String TAG = QueryGetArticles.class.getSimpleName();
    public final int page, perPage;
    public final long contentId;

    public QueryGetCommentaires(long contentId, int page, int perPage, String errorMessage) {
        super(AbstractQuery.Priority.MID, errorMessage);
        this.contentId = contentId;
        this.page = page;
        this.perPage = perPage;
    }


    /**
     * Returns the number of comments in the response body, whether or not the batch succeeded; a
     * null body gives 0. When the application instance is missing, no call is made and the count
     * comes from a freshly built Commentaires object.
     */
    @Override
    protected int runQuery(ApiManager apiManager) {
        CFApplication cfApplication = CFApplication.getInstance();
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        Commentaires commentaires = new Commentaires();
        if (cfApplication != null) {
            final ContentResolver resolver = cfApplication.getApplicationContext().getContentResolver();

            Response<Commentaires> response = null;
            try {
                response = apiManager.getComments(contentId, page, perPage).execute();
            } catch (IOException e) {
                // a network failure is the query's failure, not an empty answer
                throw new IllegalStateException(e);
            }

            if(response != null) {
                commentaires = response.body();
                // Conversion is kept separate from the insert-or-update decision, so upsertValues
                // only sees provider-ready values.
                ArrayList<ContentValues> values = new ArrayList<>();
                if(commentaires != null) {
                    for(Commentaire comm : commentaires.commentaires) {
                        values.add(new CommentaireDecorator(comm).toContentValues());
                    }
                }
                // Each uid lookup runs now, before any operation is applied, so every choice
                // reflects the table as it was before this batch.
                upsertValues(values, resolver, ops);
                try {
                    // Failures are logged and do not change the count returned below.
                    resolver.applyBatch("com.renmetor.sportsauvergne.provider", ops);
                } catch (Exception e){
                    Log.e(TAG, "Erreur : " + e.getMessage());
                }
            }
        }
        return commentaires == null ? 0 : commentaires.commentaires.size();
    }


    @Override
    public int compareTo(Object o) {
        QueryGetCommentaires another = (QueryGetCommentaires) o;
        return compareCommentaires(another);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QueryGetCommentaires that = (QueryGetCommentaires) o;

        // Equal when contentId, page and perPage all match.
        return contentId == that.contentId &&
                page == that.page &&
                perPage == that.perPage;
    }

    @Override
    public int hashCode() {
        // XOR of the high and low 32 bits folds the long id into an int. For example, contentId 5
        // with page 1 and perPage 20 gives 5, then 31*5+1 = 156, then 31*156+20 = 4856.
        int result = (int) (contentId ^ (contentId >>> 32));
        result = 31 * result + page;
        result = 31 * result + perPage;
        return result;
    }

    /**
     * Orders by content id, then page, then perPage.
     */
    public int compareCommentaires(QueryGetCommentaires another) {
        int result = ((Long)contentId).compareTo(another.contentId);
        if (result == 0) {
            result = ((Integer)page).compareTo(another.page);
        }
        if (result == 0) {
            result = ((Integer)perPage).compareTo(another.perPage);
        }
        return result;
    }

    // insert each comment, or update it when its uid already exists
    private void upsertValues(ArrayList<ContentValues> values, ContentResolver resolver, ArrayList<ContentProviderOperation> ops) {
        // Each value's uid is looked up with its own query. If the query returns a null cursor,
        // that comment gets no operation at all. Two comments with the same uid in one response
        // both become inserts, because neither is in the table when the lookups run.
        for(ContentValues value : values) {
            Uri uri = CFContract.Commentaire.contentUri;
            String[] selectionArgs = new String[]{String.valueOf(value.get("uid"))};
            Cursor cursor = resolver.query(uri, null, "uid=?", selectionArgs, null);
            if(cursor != null) {
                // moveToFirst returns false on an empty cursor, which means no row has this uid
                // yet.
                if(!cursor.moveToFirst()) {
                    ops.add(ContentProviderOperation
                            .newInsert(uri)
                            .withValues(value)
                            .build());
                } else {
                    ops.add(ContentProviderOperation
                            .newUpdate(uri)
                            .withValues(value)
                            .withSelection("uid=?", selectionArgs)
                            .build());
                }
                // The cursor is closed after each lookup, so only one is open at a time.
                cursor.close();
            }
        }
    }
}
