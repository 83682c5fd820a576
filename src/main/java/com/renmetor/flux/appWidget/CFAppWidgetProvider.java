/*
 * Shows one article from the une section in every placed widget and rotates through up to ten of
 * them. When online, onUpdate starts an article query for the section; otherwise it reads the
 * local database directly. Once the query-finished event arrives on the main thread, loadArticles
 * reads section and article rows through the content resolver. showArticles then picks the article
 * at articleIndex, resolves its section colour and title, and hands each widget to updateWidget. A
 * static Handler advances articleIndex every ten seconds, and so does a tap on the next arrow; all
 * state is static because each broadcast gets a new provider instance.
 */
package com.renmetor.flux.appWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.renmetor.flux.activities.ActivityDetailPush;
import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.decorator.ArticleDecorator;
import com.renmetor.flux.model.Article;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.rest.events.EventQueryFinished;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.flux.rest.queries.QueryGetArticles;
import com.renmetor.flux.services.ServiceQueryExecutor;
import com.renmetor.flux.utils.DateUtils;
import com.renmetor.flux.utils.ImageUtils;
import com.renmetor.flux.utils.TagHelper;
import com.renmetor.sportsauvergne.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fr.velnerel.androkit.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of App Widget functionality.
 */
public class CFAppWidgetProvider extends AppWidgetProvider implements EventsManager.EventSubscriberMainThread {
    /**
     * Shared by all widgets and broadcasts; rotateArticle keeps it in 0..9, and showArticles
     * reduces it modulo the article count, so it may exceed the list size.
     */
    private static int articleIndex = 0;             // which article we're showing currently
    /**
     * Message what 1 is the only rotation message: scheduleRotation posts it and onDisabled
     * removes it. Any other message is consumed with no action.
     */
    private static Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 1) {
                CFAppWidgetProvider.rotateArticle();
            }
            return true;
        }
    };

    /**
     * Built with the Callback-only constructor, so it binds to the Looper of the thread that
     * initialises this class, and rotations run on that thread.
     */
    private static Handler handler = new Handler(messageCallback);

    /**
     * The one instance subscribed to query events: each broadcast gets a new receiver instance.
     */
    private static final CFAppWidgetProvider subscriber = new CFAppWidgetProvider();

    /**
     * Picasso holds its targets weakly, so each image target is kept here until it is called back.
     */
    private static final List<Target> pendingTargets = new ArrayList<>();

    @Override
    public void onEnabled(Context context) {
        super.onEnabled (context);
        TagHelper.trackWidgetAdd();
        // onEnabled runs only for the first widget instance; onUpdate subscribes again after a
        // restart of the process.
        EventsManager.subscribeMainThread(subscriber);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // When the last widget instance is deleted, unsubscribe from events
        TagHelper.trackWidgetDelete();
        EventsManager.unsubscribe(subscriber);
        // Drops the pending rotation so no further reload is triggered once the last widget is
        // gone.
        handler.removeMessages(1);
    }

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Offline, the widget is refreshed at once from whatever articles are already stored;
        // online, the reload waits for onEventMainThread.
        if (NetworkUtils.isConnected(CFApplication.getInstance())) {

            // Get latest articles from une section
            EventsManager.subscribeMainThread(subscriber);
            // The query carries the une section uid so that onEventMainThread can tell its result
            // apart from other article queries.
            QueryGetArticles query = new QueryGetArticles(CFApplication.getInstance().getString(R.string.uid_section_une), 20, 0, "");
            ServiceQueryExecutor.startQuery(CFApplication.getInstance(), query);
        } else {
            loadArticles();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget actions to onUpdate, onEnabled and
        // onDisabled; the action-less tap intent built in updateWidget falls through to the check
        // below.
        super.onReceive(context, intent);

        // This gets called for the "next article" in the image - increment article index and load the new items
        // (its intent is the only one without an action)
        if (intent != null && intent.getAction() == null) {
            rotateArticle();
        }
    }

    @Override
    public void onEventMainThread(EventsManager.Event event) {
        int appWidgetIds[] = getWidgetIds();

        // Ignores every event except a finished QueryGetArticles, and does nothing when no widget
        // of this provider is on the home screen.
        if (event instanceof EventQueryFinished && ((EventQueryFinished) event).query instanceof QueryGetArticles
                && appWidgetIds != null && appWidgetIds.length > 0) {
            QueryGetArticles query = (QueryGetArticles) ((EventQueryFinished) event).query;

            // Only a non-empty result for the une section triggers a reload; an empty result
            // leaves the widget showing its current content.
            if (query.sectionId.equals(CFApplication.getInstance().getString(R.string.uid_section_une)) && query.articles.size() > 0) {
                loadArticles();
            }
        }
    }

    private static void scheduleRotation() {
        // Clearing first keeps at most one rotation pending, so repeated loads never stack timers;
        // the next advance fires 10000 ms (ten seconds) after the latest display.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 10000);
    }

    private static int[] getWidgetIds() {
        // Looks up every placed instance of this provider, because the static code paths have no
        // appWidgetIds from a broadcast.
        ComponentName thisWidget = new ComponentName(CFApplication.getInstance().getPackageName(), CFAppWidgetProvider.class.getName());
        return AppWidgetManager.getInstance(CFApplication.getInstance()).getAppWidgetIds(thisWidget);
    }

    private static void rotateArticle() {
        // Wraps after ten steps to match the ten-article cap in loadArticles: index 9 becomes 0,
        // and any other value increments, e.g. 3 becomes 4.
        if (articleIndex + 1 == 10) {
            articleIndex = 0;
        } else {
            articleIndex ++;
        }
        loadArticles();
    }

    /**
     * Runs two queries: first the section-article link table, to collect article ids and their
     * sections, then the article table filtered to those ids. The result, possibly empty, always
     * goes to showArticles.
     */
    private static void loadArticles() {
        List<Article> dbArticles = new ArrayList<>();  // articles from db
        Map<Long, List<Long>> uidSectionArticleMap = new HashMap<>();           // map from article id to section ids
        // The une section uid resource must be a decimal number, otherwise Long.parseLong throws
        // NumberFormatException.
        long selectedSectionId = Long.parseLong(CFApplication.getInstance().getString(R.string.uid_section_une));

        // Get cursor for all articles in une section
        Cursor c = CFApplication.getInstance().getContentResolver()
                .query(CFContract.SectionArticle.contentUri, null, null, null, "uid_section ASC");

        if (c != null) {
            if (c.moveToFirst()) {

                // Store the section and article ids
                int indexUidArticle = c.getColumnIndex("uid_article");
                int indexUidSection = c.getColumnIndex("uid_section");
                long uidArticle, uidSection;
                // Builds a SQL selection listing every article uid read, repeats and non-une
                // articles included; the map decides which ones are kept. If either column is
                // missing, no articles are loaded.
                String uidArticles = "uid IN(";

                if (indexUidArticle != -1 && indexUidSection != -1) {
                    for (int i = 0 ; i < c.getCount() ; i++){
                        c.moveToPosition(i);
                        uidArticle = c.getLong(indexUidArticle);
                        uidSection = c.getLong(indexUidSection);

                        // Store the sections where the article belongs
                        if (uidSectionArticleMap.containsKey(uidArticle)) {
                            uidSectionArticleMap.get(uidArticle).add(uidSection);
                        } else {
                            // Only store the article if it's also in the une section
                            if (uidSection == selectedSectionId) {
                                List<Long> uidSections = new ArrayList<>();
                                uidSections.add(uidSection);
                                uidSectionArticleMap.put(uidArticle, uidSections);
                            }
                        }

                        uidArticles = uidArticles + Long.toString(uidArticle);
                        // Commas go only between ids: rows for uids 5, 7 and 9 give uid IN(5,7,9.
                        if (i < c.getCount() - 1) {
                            uidArticles = uidArticles + ",";
                        }
                    }

                    // Articles of type 1 or 4 are excluded from the widget.
                    uidArticles = uidArticles + ") AND type NOT IN(1,4)";

                    // Load up to the last 10 articles from the une section
                    Cursor cArticles = CFApplication.getInstance().getContentResolver()
                            .query(CFContract.Article.contentUri, null, uidArticles, null, "date_publication DESC");
                    if (cArticles != null) {
                        if (cArticles.moveToFirst()) {
                            // Rows come newest first by date_publication, and the loop stops after
                            // ten kept articles, so rotation indexes 0 to 9 cover them all.
                            for (int i = 0 ; i < cArticles.getCount() && dbArticles.size() < 10 ; i++) {
                                cArticles.moveToPosition(i);
                                Article article = new ArticleDecorator().loadFromCursor(cArticles).getArticle();
                                // Drops rows for articles never linked to the une section, and
                                // attaches the collected section list to each kept article.
                                if (article != null && uidSectionArticleMap.containsKey(article.uid)) {
                                    article.uidsSections = uidSectionArticleMap.get(article.uid);
                                    dbArticles.add(article);
                                }
                            }
                        }

                        cArticles.close();
                    }
                }
            }
            c.close();
        }

        showArticles(dbArticles);
    }

    private static void showArticles(List<Article> dbArticles) {
        int appWidgetIds[] = getWidgetIds();

        // With no articles or no placed widget, nothing is drawn and no rotation is scheduled, so
        // rotation stops until the next update or event.
        if (!dbArticles.isEmpty() && appWidgetIds != null && appWidgetIds.length > 0) {

            // Calculate which index we should display
            Article article = dbArticles.get(articleIndex % dbArticles.size());

            for (int appWidgetId : appWidgetIds) {

                // Defaults used when no selected section or page row is found: an empty title and
                // the primary colour.
                String section = "";
                int color = ContextCompat.getColor(CFApplication.getInstance(), R.color.colorPrimary);

                if (!article.uidsSections.isEmpty()) {

                    // See if the current article belongs to one of the user's selected sections
                    Cursor c = null;

                    // Try the other sections first
                    if (article.uidsSections.size() > 1) {
                        // Walks from the last section down to index 1 and never queries index 0,
                        // which holds the une uid. The first section marked selected wins, and its
                        // cursor stays open for the page lookup.
                        for (int i = article.uidsSections.size() - 1 ; i > 0 ; i--) {
                            String[] args = { Long.toString(article.uidsSections.get(i)) };
                            c = CFApplication.getInstance().getContentResolver()
                                    .query(CFContract.Section.contentUri, null, "uid=? AND selected=1", args, null);

                            if (c != null) {
                                if (c.moveToFirst()) {
                                    break;
                                } else {
                                    c.close();
                                    c = null;
                                }
                            }
                        }
                    }

                    // Fallback to the une section
                    if (c == null) {
                        // The une fallback also requires selected=1; if the une section is not
                        // selected, the defaults remain.
                        String[] args = { CFApplication.getInstance().getString(R.string.uid_section_une) };
                        c = CFApplication.getInstance().getContentResolver()
                                .query(CFContract.Section.contentUri, null, "uid=? AND selected=1", args, null);
                    }

                    if (c != null) {
                        if (c.moveToFirst()) {
                            // The section row points to a page row, whose titre and color supply
                            // the label text and its colour.
                            int indexUidPage = c.getColumnIndex("uid_page");
                            if (indexUidPage != -1) {
                                String[] args = { Long.toString(c.getLong(indexUidPage)) };
                                Cursor cPage = CFApplication.getInstance().getContentResolver()
                                        .query(CFContract.Page.contentUri, null, "uid=?", args, null);
                                if (cPage != null) {
                                    if (cPage.moveToFirst()) {
                                        int indexColor = cPage.getColumnIndex("color");
                                        int indexTitle = cPage.getColumnIndex("titre");

                                        section = indexTitle != -1 ? cPage.getString(indexTitle) : "";

                                        if (indexColor != -1) {
                                            String colorString = cPage.getString(indexColor);
                                            if (!TextUtils.isEmpty(colorString)) {
                                                // A string Color.parseColor cannot parse keeps the
                                                // primary colour.
                                                try {
                                                    color = Color.parseColor(colorString);
                                                } catch (IllegalArgumentException e) {
                                                }
                                            }
                                        }
                                    }

                                    cPage.close();
                                }
                            }
                        }

                        c.close();
                    }
                }

                // The click intent always carries the une section uid, whichever section supplied
                // the colour and title.
                updateWidget(article, color, section, CFApplication.getInstance().getString(R.string.uid_section_une), appWidgetId, dbArticles.size());
            }

            // Scheduled once per display, after every widget has been updated.
            scheduleRotation();
        }
    }

    /**
     * Builds fresh RemoteViews on each call, so every field is set each time. The widget is pushed
     * to AppWidgetManager either immediately or from the image callback.
     */
    private static void updateWidget(final Article article, int sectionColor, String sectionTitle, final String sectionId, final int appWidgetId, int articleCount) {
        String title = article.titre != null ? article.titre : "";
        final RemoteViews remoteViews = new RemoteViews(CFApplication.getInstance().getPackageName(), R.layout.appwidget);

        // Construct the RemoteViews object
        remoteViews.setTextViewText(R.id.appwidget_textview_title, title);
        remoteViews.setTextColor(R.id.appwidget_textview_section, sectionColor);
        remoteViews.setTextViewText(R.id.appwidget_textview_section, sectionTitle);
        // A publication date of zero or less shows as empty text.
        remoteViews.setTextViewText(R.id.appwidget_textview_date,
                article.datePublication > 0 ? DateUtils.formatShortDateAndTime(article.datePublication, CFApplication.getInstance()) : "");

        // Go to the article page if user clicks on the widget
        Intent intent = new Intent(CFApplication.getInstance(), ActivityDetailPush.class);
        intent.putExtra("uid_article_push", article.uid);
        intent.putExtra("uid_sections_push", sectionId);

        // Using the article uid as the request code gives each article its own PendingIntent;
        // extras do not distinguish PendingIntents, so with flags 0 a shared request code would
        // reuse the first one and its extras. The int cast keeps only the low 32 bits of the uid.
        PendingIntent pendingIntent = PendingIntent.getActivity(CFApplication.getInstance(), (int) article.uid, intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.appwidget_framelayout, pendingIntent);

        // The next arrow is shown only when there is another article to rotate to.
        if (articleCount > 1) {
            remoteViews.setViewVisibility(R.id.appwidget_imageview_next, View.VISIBLE);

            // If the next image is clicked, go to the next article
            Intent widgetIntent = new Intent(CFApplication.getInstance(), CFAppWidgetProvider.class);
            remoteViews.setOnClickPendingIntent(R.id.appwidget_imageview_next, PendingIntent.getBroadcast(CFApplication.getInstance(), 0, widgetIntent, 0));
        } else {
            remoteViews.setViewVisibility(R.id.appwidget_imageview_next, View.GONE);
        }

        // Load the image into the RemoteViews object
        if (TextUtils.isEmpty(article.imageURL)) {
            // Without an image URL, the logo is set and the widget is updated at once.
            remoteViews.setImageViewResource(R.id.appwidget_imageview_article, R.drawable.logo_splash);
            AppWidgetManager.getInstance(CFApplication.getInstance()).updateAppWidget(appWidgetId, remoteViews);
        } else {
            int sizeWidget = CFApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.image_widget_size);
            String resizedUrl = ImageUtils.buildResizedImageUrl(sizeWidget, sizeWidget, article.imageURL, CFApplication.getInstance());

            // Both result callbacks remove the target from pendingTargets and publish the views,
            // so the widget updates whether the download succeeds or fails; onPrepareLoad does
            // nothing.
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    pendingTargets.remove(this);
                    if (bitmap != null) {
                        remoteViews.setImageViewBitmap(R.id.appwidget_imageview_article, bitmap);
                    }
                    AppWidgetManager.getInstance(CFApplication.getInstance()).updateAppWidget(appWidgetId, remoteViews);
                }
                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    pendingTargets.remove(this);
                    remoteViews.setImageViewResource(R.id.appwidget_imageview_article, R.drawable.logo_splash);
                    AppWidgetManager.getInstance(CFApplication.getInstance()).updateAppWidget(appWidgetId, remoteViews);
                }
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // Added before into() so the strong reference exists even if Picasso answers
            // synchronously from its memory cache and removes the target right away.
            pendingTargets.add(target);
            // Requests the same square pixel size that was passed to the URL builder, cropping the
            // centre.
            Picasso.with(CFApplication.getInstance()).load(resizedUrl).resize(sizeWidget, sizeWidget).centerCrop().into(target);
        }
    }
}
