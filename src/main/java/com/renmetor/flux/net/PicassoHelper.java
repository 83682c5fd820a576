/*
 * Provides one shared Picasso image loader for the process, built lazily on first request with a
 * load-failure listener attached.
 */
package com.renmetor.flux.net;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;

public class PicassoHelper {

    private static final String TAG = PicassoHelper.class.getSimpleName();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PicassoHelper instance;
    public final Picasso picasso;

    private PicassoHelper(Context context) {
        picasso = new Picasso.Builder(context)
                .listener(new Picasso.Listener() {
                    @Override
                    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                    }
                }).build();
    }

    /**
     * Only the first caller's context is used to build the loader; contexts passed on later calls
     * are ignored.
     */
    public static PicassoHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PicassoHelper.class) {
                if (instance == null) {
                    instance = new PicassoHelper(context);
                }
            }
        }
        return instance;
    }
}
