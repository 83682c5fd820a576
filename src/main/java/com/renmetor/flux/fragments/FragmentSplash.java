/*
 * Runs the splash screen: a background task imports communes, pages and sections, purges stale
 * articles and public reports, and starts the fetch of the home section's articles, then the
 * hosting ActivitySplash is told to continue. Completion needs four flags. jsonLoaded is set when
 * the task ends, articlesHomeLoaded when a query-finished event arrives (or at once when offline),
 * endSplash when a delayed handler message fires, and isStarted between onStart and onStop. Each
 * of these paths calls tryFinishSplash, so whichever condition is met last ends the splash. The
 * background load is only ever started from a handler message, and pending messages and the event
 * subscription are dropped in onDestroy.
 */
package com.renmetor.flux.fragments;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmetor.flux.activities.ActivitySplash;
import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.rest.QueryFactory;
import com.renmetor.flux.rest.events.EventQueryFinished;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.flux.rest.queries.QueryGetArticles;
import com.renmetor.flux.utils.NetworkUtils;
import com.renmetor.flux.utils.PageSectionsHelper;
import com.renmetor.flux.utils.PreferencesUtils;
import com.renmetor.sportsauvergne.R;

import java.io.IOException;
import java.util.ArrayList;

public class FragmentSplash extends Fragment implements EventsManager.EventSubscriberMainThread {

    private static final String TAG = FragmentSplash.class.getSimpleName();
    /**
     * Passed to importPagesAndSections on each load; nothing here changes it, so every import runs
     * with true.
     */
    protected boolean forceReload = true;
    /**
     * Not saved in the bundle, because onStart sets it again after any restore.
     */
    protected boolean isStarted;
    protected boolean jsonLoaded;
    protected boolean articlesHomeLoaded;
    protected boolean endSplash;
    /**
     * Application context captured when the fragment is constructed; provider queries and resource
     * lookups use it, so they do not depend on the hosting activity.
     */
    protected final Context appContext = CFApplication.getInstance().getApplicationContext();
    private TextView versionText;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment. Both
     * message codes are resource ids, so they cannot clash with each other.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == R.id.load_pages_sections) {
                // Each message starts a fresh task, whose onPostExecute sets jsonLoaded.
                new AsyncTaskLoadData().execute();
            } else if (msg.what == R.id.end_splash) {
                endSplash = true;
                tryFinishSplash();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribing here, before any view exists, lets a home fetch answered early still be seen
        // by onEventMainThread.
        EventsManager.subscribeMainThread(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.splash, container, false);
        versionText = (TextView) view.findViewById(R.id.splash_textview_version);
        // Shows the installed version name; the text stays blank if the lookup throws.
        versionText.setText(getVersionName());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On restore, the three flags come back from the bundle, and the messages of the steps
        // not yet done are sent again, since the previous instance's were removed in onDestroy.
        // A home fetch sent by the import but not answered is sent again too: a restored process
        // never gets its answer, and while it is still pending the factory drops the copy.
        if (savedInstanceState != null) {
            articlesHomeLoaded = savedInstanceState.getBoolean("articles_home_loaded");
            jsonLoaded = savedInstanceState.getBoolean("json_loaded");
            endSplash = savedInstanceState.getBoolean("end_splash");
        }
        // Only one of the two branches starts the home fetch: while the import has not run, the
        // task issues it itself.
        if (!jsonLoaded) {
            handler.sendEmptyMessage(R.id.load_pages_sections);
        } else if (!articlesHomeLoaded) {
            QueryFactory.getInstance().fetchArticles(appContext, appContext.getString(R.string.id_home_section),
                    appContext.getResources().getInteger(R.integer.nbItemPerPage), 0);
        }
        if (!endSplash) {
            // Sets the minimum display time: the splash cannot finish earlier than 500 ms after
            // creation, even if loading is quicker.
            handler.sendEmptyMessageDelayed(R.id.end_splash, 500);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;

        // If the timer fired while the fragment was stopped, tryFinishSplash refused because
        // isStarted was false; this call retries it once visible.
        if (endSplash) {
            tryFinishSplash();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The keys must match those read back in onActivityCreated.
        bundle.putBoolean("articles_home_loaded", articlesHomeLoaded);
        bundle.putBoolean("end_splash", endSplash);
        bundle.putBoolean("json_loaded", jsonLoaded);
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An AsyncTask already running is not cancelled here; only the queued messages are
        // removed.
        handler.removeMessages(R.id.load_pages_sections);
        handler.removeMessages(R.id.end_splash);
        EventsManager.unsubscribe(this);
    }

    /**
     * Any exception from the package lookup leaves the initial value in place.
     */
    protected String getVersionName() {
        String versionNumber = "";

        try {
            PackageManager manager = CFApplication.getInstance().getPackageManager();
            PackageInfo info = manager.getPackageInfo(CFApplication.getInstance().getPackageName(), 0);
            versionNumber = info.versionName;
        } catch (Exception e) {
        }
        return versionNumber;
    }

    protected void tryFinishSplash() {
        // All five conditions must hold. For example, data loaded at 300 ms, home articles at 400
        // ms and the timer at 500 ms finish at 500 ms, provided the fragment is started. The host
        // must be an ActivitySplash for the cast to succeed.
        if (getActivity() != null && jsonLoaded && articlesHomeLoaded && endSplash && isStarted) {
            ((ActivitySplash) getActivity()).onSplashFinished();
        }
    }

    private class AsyncTaskLoadData extends AsyncTask<Void, Void, Void> {

        private Context context;

        public AsyncTaskLoadData() {
            // Holds the application object rather than the activity, so the task keeps no
            // reference to the screen.
            context = CFApplication.getInstance();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // With a null context all work is skipped, yet onPostExecute still sets jsonLoaded.
            if (context != null) {
                PageSectionsHelper.importCommunes(context);
                try {
                    // Import failures are swallowed; the splash carries on with whatever sections
                    // are already stored.
                    updatePageSections();
                } catch (IOException | RemoteException | OperationApplicationException e) {
                }

                deleteOldArticles();
                clearPublicReports();

                String sectionId = context.getString(R.string.id_home_section);

                // Three cases. With network on first launch, fetch without clearing anything. With
                // network on a later launch, reset the page counters, delete the home section's
                // layout rows and fetch from the start. Offline, mark home articles as done, since
                // no query-finished event will come.
                if (NetworkUtils.isNetworkAvailable(context) && PreferencesUtils.isFirstLaunch(context)) {
                    int startDate = 0;
                    int nbItems = CFApplication.getInstance().getResources().getInteger(R.integer.nbItemPerPage);
                    QueryFactory.getInstance().fetchArticles(context, sectionId, nbItems, startDate);
                } else if (NetworkUtils.isNetworkAvailable(context)) {
                    resetCurrentPages();
                    // The argument has no wildcard, so the pattern only matches values equal to
                    // the home section id.
                    String selection = "uids_sections LIKE ?";
                    String[] selectionArgs = new String[]{sectionId};
                    try {
                        context.getContentResolver().delete(CFContract.MiseEnForme.contentUri, selection, selectionArgs);
                    } catch (IllegalArgumentException e) {
                    }
                    int startDate = 0;
                    QueryFactory.getInstance().fetchArticles(context, sectionId, context.getResources().getInteger(R.integer.nbItemPerPage), startDate);
                } else {
                    articlesHomeLoaded = true;
                }
            }

            return null;
        }

        /**
         * Runs on the main thread through onPostExecute, so setting the flag and calling
         * tryFinishSplash need no extra synchronisation.
         */
        protected void onDataLoaded(Void result) {
            super.onPostExecute(result);
            jsonLoaded = true;
            tryFinishSplash();
        }

        @Override
        protected void onPostExecute(Void result) {
            onDataLoaded(result);
        }

        private void deleteOldArticles() {
            // 15 days ago, in seconds
            long dateDeLimite = (System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 15) / 1000;

            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            String selection = "date_publication<?";
            String[] args = {Long.toString(dateDeLimite)};
            // Gathers the uid of each article older than the limit, so that its SectionArticle
            // links are deleted before the article itself.
            Cursor cursor = context.getContentResolver().query(CFContract.Article.contentUri, null, selection, args, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int colIndexUid = cursor.getColumnIndex("uid");
                    if (colIndexUid != -1) {
                        for (int i = 0; i < cursor.getCount(); i++) {
                            cursor.moveToPosition(i);
                            long uid = cursor.getLong(colIndexUid);
                            String selectionPageSection = "uid_article=?";
                            String[] argsPageSection = {Long.toString(uid)};
                            ops.add(ContentProviderOperation.newDelete(CFContract.SectionArticle.contentUri)
                                    .withSelection(selectionPageSection, argsPageSection)
                                    .build());
                        }
                    }
                }
                cursor.close();
            }

            try {
                // The link deletes run as one batch, then the articles are deleted with the same
                // selection. A failure in the batch skips the article delete, since both share one
                // try.
                context.getContentResolver().applyBatch("com.renmetor.sportsauvergne.provider", ops);
                context.getContentResolver().delete(CFContract.Article.contentUri, selection, args);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Home page counter goes back to 1 and the three other counters to 0.
     */
    protected void resetCurrentPages() {
        PreferencesUtils.saveIntPref(CFApplication.getInstance(), "current page a la une", 1);
        PreferencesUtils.saveIntPref(CFApplication.getInstance(), "current page departements ou pays", 0);
        PreferencesUtils.saveIntPref(CFApplication.getInstance(), "current page france monde", 0);
        PreferencesUtils.saveIntPref(CFApplication.getInstance(), "current page sports", 0);
    }

    /**
     * Runs on the task's worker thread. It removes the SectionArticle links of every article
     * listed in PubliReportage, then every PubliReportage row, in one batch.
     */
    private void clearPublicReports() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        Uri pubUri = CFContract.PubliReportage.contentUri;
        Cursor cursorPubli = appContext.getContentResolver().query(pubUri, null, null, null, null);
        if (cursorPubli != null) {
            if (cursorPubli.moveToFirst()) {
                int colIndexUidArticle = cursorPubli.getColumnIndex("uid_article");
                if (colIndexUidArticle != -1) {
                    for (int i = 0; i < cursorPubli.getCount(); i++) {
                        cursorPubli.moveToPosition(i);
                        Long uidArticle = cursorPubli.getLong(colIndexUidArticle);
                        String selectionPageSection = "uid_article=?";
                        String[] argsPageSection = {Long.toString(uidArticle)};

                        ops.add(ContentProviderOperation.newDelete(CFContract.SectionArticle.contentUri)
                                .withSelection(selectionPageSection, argsPageSection)
                                .build());
                    }
                }
            }
            cursorPubli.close();
        }

        // Added last and with no selection, so the links go first and then the whole table is
        // emptied; this happens even when the query returned null.
        ops.add(ContentProviderOperation.newDelete(pubUri).withYieldAllowed(false).build());
        try {
            appContext.getContentResolver().applyBatch("com.renmetor.sportsauvergne.provider", ops);
        } catch (Exception e) {
        }
    }

    @Override
    public void onEventMainThread(EventsManager.Event event) {
        if (event == null)
            return;

        // Any EventQueryFinished counts, whatever its query type or success flag. Once
        // articlesHomeLoaded is true, later events are ignored.
        if (event instanceof EventQueryFinished && !articlesHomeLoaded) {
            EventQueryFinished eventNotification = (EventQueryFinished) event;
            if (eventNotification.query instanceof QueryGetArticles) {

                QueryGetArticles q = (QueryGetArticles) eventNotification.query;
                String oasPage = q.oasPage;
                // For an articles query, starts an async update of page uid "1" with the oasPage
                // the query carried; it queries the Page row with uid 1.
                AbstractFragmentArticleList.AsyncUpdatePage task = new AbstractFragmentArticleList.AsyncUpdatePage(
                        getActivity(), getActivity().getContentResolver(), "1", oasPage);
                Uri uri = CFContract.Page.contentUri;
                String whereClausePage = "uid=?";
                String[] selectionArgsPages = new String[]{"1"};

                task.startQuery(-1, null, uri, null, whereClausePage, selectionArgsPages, null);
            }
            articlesHomeLoaded = true;
            tryFinishSplash();
        }
    }

    /**
     * Called from the task's worker thread; the declared exceptions are caught and ignored by
     * doInBackground.
     */
    protected void updatePageSections() throws OperationApplicationException, RemoteException, IOException {
        PageSectionsHelper.importPagesAndSections(appContext, forceReload);
    }
}
