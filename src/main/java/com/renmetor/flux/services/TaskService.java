/*
 * Turns a push's article and section uids into a notification. checkTaskState validates the uids,
 * fetches the article, stores it with its sections and shows its notification. An empty reply
 * falls back to a generic notice built from the push extras and reports failure. An exception is
 * kept and the task asks to be rescheduled; onTaskStale later shows the generic notice and logs
 * that exception once.
 */
package com.renmetor.flux.services;

import android.content.ContentValues;

import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.decorator.ArticleDecorator;
import com.renmetor.flux.model.Article;
import com.renmetor.flux.model.Articles;
import com.renmetor.flux.rest.ApiHelper;
import com.renmetor.flux.utils.CrashlyticsHelper;
import com.renmetor.flux.utils.PushHelper;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;

import fr.velnerel.pps.lib.OKGCMTaskService;

public class TaskService extends OKGCMTaskService {

    private static final String TAG = TaskService.class.getSimpleName();
    /**
     * Shared between runs on this instance: a failing fetch sets it, and onTaskStale reads and
     * clears it.
     */
    Exception lastException;

    @Override
    protected int checkTaskState(TaskParams taskParams) {
        String uidArticle = taskParams.getExtras().getString("auid");
        String uidSection = taskParams.getExtras().getString("suid");

        // Both uids must be present, and the literal string "null" counts as missing.
        if (uidArticle != null && uidSection != null && !uidArticle.equals("null") && !uidSection.equals("null")) {
            try {
                // This only checks that auid parses as a long. A non-numeric uid fails at once,
                // with no reschedule.
                Long.valueOf(uidArticle);
            } catch (NumberFormatException e) {
                Crashlytics.log("Error with article " + uidArticle + " or section " + uidSection);
                CrashlyticsHelper.logException(CFApplication.getInstance().getApplicationContext(), new NullPointerException("error with article or section"));
                return GcmNetworkManager.RESULT_FAILURE;
            }

            Articles articles = null;
            long articleId = Long.parseLong(uidArticle);
            try {
                // Run request
                articles = ApiHelper.getInstance().apiManager.getArticle(articleId, uidSection).execute().body();
                // Only the first article is used. A null body or empty list is not retried: the
                // generic notice is shown and RESULT_FAILURE returned.
                if (articles != null && articles.articles.size() > 0) {
                    Article article = articles.articles.get(0);

                    // Notify
                    ArticleDecorator articleDecorator = new ArticleDecorator(article);
                    ContentValues articleContentValue = articleDecorator.toContentValues();
                    PushHelper.insertArticleIfMissing(CFApplication.getInstance().getApplicationContext(), articleContentValue);
                    PushHelper.insertArticleSections(CFApplication.getInstance().getApplicationContext(), article);
                    PushHelper.showArticleNotification(CFApplication.getInstance().getApplicationContext(), article, taskParams.getExtras());

                    return GcmNetworkManager.RESULT_SUCCESS;
                } else {
                    notifyArticle(taskParams);
                    Crashlytics.log("Error with article " + uidArticle + " or section " + uidSection);
                    CrashlyticsHelper.logException(CFApplication.getInstance().getApplicationContext(), new NullPointerException("error with article or section"));
                    return GcmNetworkManager.RESULT_FAILURE;
                }

            } catch (Exception e) {
                lastException = e;
            }
            // Reached only when the fetch or storing threw. Rescheduling lets the check run again,
            // and lastException holds the newest error for onTaskStale.
            return GcmNetworkManager.RESULT_RESCHEDULE;

        } else {
            Crashlytics.log("Error with article " + uidArticle + " or section " + uidSection);
            CrashlyticsHelper.logException(CFApplication.getInstance().getApplicationContext(), new NullPointerException("error with article or section"));
            return GcmNetworkManager.RESULT_FAILURE;
        }
    }

    @Override
    protected void onTaskStale(TaskParams taskParams) {

        // When retries run out, the reader still gets the generic notice. The saved exception is
        // logged once, then cleared so a later stale call does not log it again.
        notifyArticle(taskParams);
        if (lastException != null) {
            Crashlytics.log("Failed to get article within 1h");
            CrashlyticsHelper.logException(CFApplication.getInstance().getApplicationContext(), lastException);
            lastException = null;
        }
    }

    @Override
    protected void onTaskMissingData(TaskParams taskParams) {
        CrashlyticsHelper.logException(CFApplication.getInstance().getApplicationContext(), new NullPointerException("No bundle in TaskParamsHolder for article"));
    }

    private void notifyArticle(TaskParams taskParams) {
        String uidArticle = taskParams.getExtras().getString("auid");
        String uidSection = taskParams.getExtras().getString("suid");

        // Builds the generic notice from the push extras and the section page uid found for suid,
        // with auid parsed as an int.
        PushHelper.buildAndNotify(CFApplication.getInstance().getApplicationContext(), taskParams.getExtras(), PushHelper.getSectionPageUid(CFApplication.getInstance().getApplicationContext(), uidSection), null, taskParams.getExtras(), Integer.parseInt(uidArticle));
    }
}
