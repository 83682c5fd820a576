/*
 * Shows a rotating headline ticker in a paginated list fragment and keeps a page's oasPage value
 * in the content provider up to date. loadArticles fills the parallel title, section and uid lists
 * from a cursor. It then either starts AnimationHandler, which advances currentIndex and calls the
 * subclass's displayArticle every five seconds, or shows a single entry once. onPause cancels the
 * pending rotation message. updateOasPage runs an asynchronous query for the page row, and
 * AsyncUpdatePage writes the new value only when the stored one is empty or differs.
 */
package com.renmetor.flux.fragments;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextSwitcher;

import com.renmetor.flux.provider.CFContract;
import com.renmetor.sportsauvergne.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public abstract class AbstractFragmentArticleList extends AbstractFragmentPaginationList {

    private static final String TAG = AbstractFragmentArticleList.class.getSimpleName();

    protected TextSwitcher textSwitcher;
    /**
     * Index into articleTitles of the headline to show; nextArticle moves it forward and wraps it
     * back to zero.
     */
    protected int currentIndex = 0;
    protected Handler animationHandler;
    protected List<String> articleTitles = new ArrayList<String>();
    protected List<String> sectionTitles = new ArrayList<String>();
    protected List<Long> uids = new ArrayList<Long>();
    protected Cursor articleCursor;
    protected Cursor pageCursor;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, so loadArticles, which posts to it, must run after onActivityCreated; the
        // handler holds the fragment only through a weak reference.
        animationHandler = new AnimationHandler(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the queued rotation message so the five-second loop stops while paused; in this
        // class only loadArticles posts it again.
        animationHandler.removeMessages(1);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public abstract void displayArticle();

    /**
     * Wraps past the last title: with three titles, index 2 becomes 0. With no titles the bound is
     * -1, so any increment resets the index to 0.
     */
    public void nextArticle() {
        currentIndex++;
        if (currentIndex > articleTitles.size() - 1) {
            currentIndex = 0;
        }
    }

    protected void updateOasPage(String requestPage, String oasPage) {
        if (getActivity() != null) {
            Uri uri = CFContract.Page.contentUri;
            String selection = "uid=?";
            String[] selectionArgs = new String[]{requestPage};
            // The query result is handled in AsyncUpdatePage.onQueryComplete, which decides
            // whether to start the update.
            AsyncQueryHandler asyncUpdatePage = new AsyncUpdatePage(getActivity(), getActivity().getContentResolver(), requestPage, oasPage);
            asyncUpdatePage.startQuery(-1, null, uri, null, selection, selectionArgs, null);
        }
    }

    public static class AsyncUpdatePage extends AsyncQueryHandler {

        private final String uid;
        private final String oasPage;

        public AsyncUpdatePage(Context c, ContentResolver cr, String pageUid, String oasPage) {
            super(cr);
            this.uid = pageUid;
            this.oasPage = oasPage;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);

            // When no row matches the uid, nothing is written; no row is inserted.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("oasPage");
                String currentOasPage = cursor.getString(index);
                // Writes when the stored value is null or empty, even if the new value is null, or
                // when a non-null new value differs. Example: stored "a" and new "b" updates, but
                // stored "a" and new null does not.
                if (TextUtils.isEmpty(currentOasPage) || (oasPage != null && !oasPage.equals(currentOasPage))) {
                    Uri uri = CFContract.Page.contentUri;
                    String selection = "uid=?";
                    String[] selectionArgs = new String[]{uid};
                    ContentValues cv = new ContentValues();
                    cv.put("oasPage", oasPage);
                    startUpdate(-1, null, uri, cv, selection, selectionArgs);
                }
            }
            // The cursor is closed in every case, including when no update is started.
            if (cursor != null) {
                cursor.close();
            }
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            super.onUpdateComplete(token, cookie, result);
        }
    }

    protected static class AnimationHandler extends Handler {

        private WeakReference<AbstractFragmentArticleList> listReference;

        public AnimationHandler(AbstractFragmentArticleList list) {
            listReference = new WeakReference<AbstractFragmentArticleList>(list);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message code 1 is handled; once the fragment is collected or the message is
            // removed, nothing reposts it and the loop ends.
            if (msg.what == 1 && listReference != null && listReference.get() != null) {
                listReference.get().nextArticle();
                listReference.get().displayArticle();
                // Reschedules itself, so one initial message keeps the rotation running every 5000
                // ms.
                this.sendEmptyMessageDelayed(1, 5000);
            }
        }
    }

    protected void loadArticles(Cursor cursor) {
        int titleIndex = cursor.getColumnIndex("titre_article");
        int sectionTitleIndex = cursor.getColumnIndex("titre_section");
        int uidIndex = cursor.getColumnIndex("uid");
        // If any of the three columns is absent, nothing is loaded and the ticker stays hidden,
        // but the loader is still destroyed below.
        if (titleIndex != -1 && sectionTitleIndex != -1 && uidIndex != -1) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String title = cursor.getString(titleIndex);
                String sectionTitle = cursor.getString(sectionTitleIndex);
                long uid = cursor.getLong(uidIndex);
                // Every row adds a uid, but titles are added only when both title and section are
                // non-null, so uids can end up longer than articleTitles.
                uids.add(uid);
                if (title != null && sectionTitle != null) {
                    articleTitles.add(title);
                    sectionTitles.add(sectionTitle);
                }
            }
            textSwitcher.setVisibility(View.VISIBLE);
            textSwitcher.setOnClickListener(this);
            // More than one row starts the rotation at once. handleMessage calls nextArticle
            // first, so starting from index 0 the first headline shown is index 1. Zero or one row
            // is displayed once, without rotation.
            if (uids.size() > 1) {
                animationHandler.sendEmptyMessage(1);
            } else {
                displayArticle();
            }
        }

        // Destroying the loader after the first delivery means later data changes no longer call
        // back into this method.
        getLoaderManager().destroyLoader(R.id.load_breaking_news);
    }
}
