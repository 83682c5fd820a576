/*
 * Runs ContentResolver operations off the calling thread through AsyncQueryHandler; its update and
 * delete completion callbacks only pass through to the base class, adding no behaviour.
 */
package com.renmetor.flux.provider;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

public class AsyncTaskQuery extends AsyncQueryHandler {

    private static final String TAG = AsyncTaskQuery.class.getSimpleName();

    public AsyncTaskQuery(ContentResolver cr) {
        super(cr);
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        super.onUpdateComplete(token, cookie, result);
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        super.onDeleteComplete(token, cookie, result);
    }
}
