/*
 * Fetches one page of videos through getVideos and writes each one to the Video table. Every video
 * is copied field by field into ContentValues. upsertValues looks up each uid to choose between an
 * insert and an update, and the chosen operations run in one ContentResolver batch. The video
 * count is returned only when that batch succeeds. Queries are equal when page and perPage match.
 */
package com.renmetor.flux.rest.queries;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.model.Video;
import com.renmetor.flux.model.Videos;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.rest.api.ApiManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class QueryGetVideos extends AbstractQuery implements Comparable {

    private static final String TAG = QueryGetVideos.class.getSimpleName();
    private int page, perPage;


    public QueryGetVideos(int page, int perPage, String errorMessage) {
        super(AbstractQuery.Priority.MID, errorMessage);
        this.page = page;
        this.perPage = perPage;
    }

    /**
     * Returns 0 for a null response or body, or when applyBatch throws (which is logged).
     * Otherwise it returns the number of videos. IOException from the call is rethrown as
     * IllegalStateException.
     */
    @Override
    protected int runQuery(ApiManager apiManager) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        final ContentResolver resolver = CFApplication.getInstance().getApplicationContext().getContentResolver();

        Response<Videos> response = null;
        try {
            response = apiManager.getVideos(page, perPage).execute();
        } catch (IOException e) {
            // a network failure is the query's failure, not an empty answer
            throw new IllegalStateException(e);
        }

        if (response == null) return 0;
        Videos videos = response.body();
        if (videos == null) return 0;

        ArrayList<ContentValues> values = new ArrayList<>();
        // The keys written here are column names of the Video table, and uid is also the key
        // upsertValues uses to find an existing row.
        for (Video video : videos.videos) {
            ContentValues value = new ContentValues();
            value.put("uid", Long.valueOf(video.uid));
            value.put("datePublication", Long.valueOf(video.datePublication));
            value.put("titre", video.titre);
            value.put("description", video.description);
            value.put("credit", video.credit);
            value.put("commune", video.commune);
            value.put("miniature", video.miniature);
            value.put("urlVideo", video.urlVideo);
            value.put("videoReferenceId", video.videoReferenceId);
            value.put("videoId", video.videoId);
            value.put("shareURL", video.shareURL);
            value.put("shareText", video.shareText);
            values.add(value);
        }
        upsertValues(resolver, ops, values);
        try {
            resolver.applyBatch("com.renmetor.sportsauvergne.provider", ops);
            // Reached only when the batch is applied; a failure logs the error and falls through
            // to 0.
            return videos.videos.size();
        } catch (Exception e){
            Log.e(TAG, "Erreur : " + e.getMessage());
        }

        return 0;
    }


    @Override
    public int compareTo(Object o) {
        QueryGetVideos another = (QueryGetVideos) o;
        return compareVideos(another);
    }

    /**
     * Returns 0 for any pair, so compareTo gives no ordering among video queries.
     */
    public int compareVideos(QueryGetVideos another) {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // instanceof rather than a class check, so any QueryGetVideos subclass with the same page
        // and perPage also counts as equal.
        return (o instanceof QueryGetVideos)
                && page == ((QueryGetVideos)o).page
                && perPage == ((QueryGetVideos)o).perPage;

    }

    @Override
    public int hashCode() {
        // The same two fields that equals compares.
        return 31 * page + perPage;
    }

    /**
     * For each value, queries the Video table by uid and queues an insert when no row matches or
     * an update selected by that uid when one does. The lookups run before the batch, so two
     * videos sharing a uid in one response both become inserts. A null cursor adds no operation
     * for that video.
     */
    private void upsertValues(ContentResolver resolver, List<ContentProviderOperation> ops, List<ContentValues> values) {
        for(ContentValues value : values) {
            Uri uri = CFContract.Video.contentUri;
            String[] selectionArgs = new String[]{String.valueOf(value.get("uid"))};
            Cursor cursor = resolver.query(uri, null, "uid=?", selectionArgs, null);
            if(cursor != null) {
                if(!cursor.moveToFirst()) {//ajouter
                    ops.add(ContentProviderOperation
                            .newInsert(uri)
                            .withValues(value)
                            .build());
                } else {//modifier
                    ops.add(ContentProviderOperation
                            .newUpdate(uri)
                            .withValues(value)
                            .withSelection("uid=?", selectionArgs)
                            .build());
                }
                cursor.close();
            }
        }
    }
}
