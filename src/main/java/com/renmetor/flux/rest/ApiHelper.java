/*
 * Builds and holds two Retrofit clients for the same ApiManager interface. The main client uses
 * the base URL with 60-second timeouts; the fast client uses the backup base URL with 20-second
 * timeouts. A lazily created singleton reads both URLs from application resources before building
 * either client, since the setup methods depend on them. Callers may later rebuild either client
 * with a Context to give it a disk cache.
 */
package com.renmetor.flux.rest;

import android.content.Context;

import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.rest.api.ApiManager;
import com.renmetor.flux.utils.URLHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiHelper {

    private static final String TAG = ApiHelper.class.getSimpleName();

    private static volatile ApiHelper instance;

    /**
     * These are static but assigned in the instance constructor, so they hold values only once
     * getInstance has run.
     */
    private static String baseUrl;
    private static String backupBaseUrl;

    /**
     * Pretty-printing Gson used by both Retrofit converters; it handles all fields, whether marked
     * Expose or not.
     */
    public static Gson gson;

    static {
        gson = new GsonBuilder()
                .setPrettyPrinting()
                .create();
    }

    /**
     * Handles only fields marked Expose; neither Retrofit client here uses it.
     */
    public final static Gson gsonCompact;

    static {
        gsonCompact = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
    }

    public ApiManager apiManager;
    public ApiManager fastApiManager;
    /**
     * Both setup methods write this field, so it holds whichever cache the latest call created, or
     * null if that call had no context.
     */
    private Cache cache;

    private ApiHelper() {
        CFApplication cfApplication = CFApplication.getInstance();
        baseUrl = URLHelper.getBaseUrl(cfApplication.getResources());
        backupBaseUrl = URLHelper.getBackupBaseUrl(cfApplication.getResources());

        setupApiManager(null);
        setupFastApiManager(null);
    }

    public static ApiHelper getInstance() {
        if (instance == null) {
            synchronized (ApiHelper.class) {
                if (instance == null) {
                    instance = new ApiHelper();
                }
            }
        }
        return instance;
    }

    /**
     * With a null context no HTTP cache is set; otherwise a cache of 10 * 1024 * 1024 = 10,485,760
     * bytes goes into the app cache directory. Each call replaces apiManager with a freshly built
     * client.
     */
    public void setupApiManager(Context context) {
        OkHttpClient.Builder okhttpBuilder = new OkHttpClient()
                .newBuilder()
                .readTimeout(60L, TimeUnit.SECONDS)
                .connectTimeout(60L, TimeUnit.SECONDS);
        this.cache = null;
        if (context != null) {
            File cacheDir = context.getCacheDir();
            this.cache = new Cache(cacheDir, 10 * 1024 * 1024);
            okhttpBuilder.cache(this.cache);

        }
        OkHttpClient okHttpClient = okhttpBuilder.build();
        apiManager = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(ApiManager.class);
    }

    /**
     * Mirrors setupApiManager with 20-second timeouts and the backup base URL, replacing
     * fastApiManager. When given contexts, both methods point their caches at the same directory.
     */
    public void setupFastApiManager(Context context) {
        OkHttpClient.Builder okhttpBuilder = new OkHttpClient()
                .newBuilder()
                .readTimeout(20L, TimeUnit.SECONDS)
                .connectTimeout(20L, TimeUnit.SECONDS);
        this.cache = null;
        if (context != null) {
            File cacheDir = context.getCacheDir();
            this.cache = new Cache(cacheDir, 10 * 1024 * 1024);
            okhttpBuilder.cache(this.cache);

        }
        OkHttpClient okHttpClient = okhttpBuilder.build();
        fastApiManager = new Retrofit.Builder()
                .baseUrl(backupBaseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(ApiManager.class);
    }

}
