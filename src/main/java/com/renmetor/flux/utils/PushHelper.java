/*
 * Turns a push payload into a system notification and keeps local article tables filled through
 * the content provider. showArticleNotification downloads the article image synchronously with
 * Picasso, looks up the section's page uid, and hands both to buildAndNotify. buildAndNotify picks
 * the tap target from the payload's "auid", "suid" and "message" extras and wraps it with
 * OKPPSPendingIntentBuilder. insertArticleIfMissing and insertArticleSections insert only after a
 * query finds no matching row, so repeated pushes add no second row for a key already present.
 */
package com.renmetor.flux.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.renmetor.flux.activities.ActivityArticleList;
import com.renmetor.flux.activities.ActivityDetailPush;
import com.renmetor.flux.model.Article;
import com.renmetor.flux.net.PicassoHelper;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.sportsauvergne.R;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.RequestCreator;

import fr.velnerel.pps.lib.OKPPSPendingIntentBuilder;

/**
 * Push helper
 * 
 * 
 */
public class PushHelper {

	private static final String logTag = PushHelper.class.getSimpleName();

	/**
	 * Get page uid
	 * 
	 * @param context
	 * @param sectionUid
	 * @return
	 */
	public static long getSectionPageUid(Context context, String sectionUid) {
		// Stays 0 when the cursor is null, the section uid isn't found, or the row has no uid_page
		// column.
		long result = 0;

		Uri sectionUri = CFContract.Section.contentUri;
		Cursor c = context.getContentResolver().query(sectionUri, null, "uid=?", new String[] { sectionUid }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				int col = c.getColumnIndex("uid_page");
				if (col != -1) {
					result = c.getLong(col);
				}
			}
			c.close();
		}

		return result;
	}

	/**
	 * Show notification
	 * 
	 * @param context
	 * @param article
	 * @param extras
	 */
	public static void showArticleNotification(Context context, Article article, Bundle extras) {
		String uidSections = extras.getString("suid");

		Bitmap bitmapImage = null;
		// A width of 0 with a target height tells Picasso to scale by height alone and keep the
		// aspect ratio, and centerInside keeps the image within that height.
		RequestCreator imageToDownload = PicassoHelper
				.getInstance(context)
				.picasso
				.load(article.imageURL)
				.placeholder(R.drawable.placeholder)
				.resize(0,
						context.getResources().getDimensionPixelSize(R.dimen.max_height_notification)).centerInside().error(R.drawable.placeholder);
		try {
			// get() blocks until the image is loaded, so this must run off the main thread; on the
			// main thread Picasso throws, and the catch below turns that into a notification
			// without an image.
			bitmapImage = imageToDownload.get();
		} catch (Exception e) {
			// Notification is shown without image
		} catch (OutOfMemoryError error) {
			// Notification is shown without image
		}
		long pageUid = getSectionPageUid(context, uidSections);

		// extras is passed twice, once to read the push fields and once as the bundle for
		// OKPPSPendingIntentBuilder. Casting article.uid to int keeps its low 32 bits, and notify
		// replaces a shown notification with the same id, so a later push for the same article
		// replaces the earlier one.
		buildAndNotify(context, extras, pageUid, bitmapImage, extras, (int) article.uid);
	}

	/**
	 * Insert article
	 * 
	 * @param context
	 * @param articleValues
	 */
	public static void insertArticleIfMissing(Context context, ContentValues articleValues) {
		Uri articleUri = CFContract.Article.contentUri;
		// If articleValues has no "uid", String.valueOf gives the text "null" and the query looks
		// for that.
		Cursor c = context.getContentResolver().query(articleUri, null, "uid=?", new String[] { String.valueOf(articleValues.get("uid")) },
				null);
		if (c != null) {
			// The insert happens only when the query returned no row; a null cursor skips both the
			// check and the insert.
			if (!c.moveToFirst()) {
				context.getContentResolver().insert(articleUri, articleValues);
			}
			c.close();
		}
	}

	/**
	 * Insert article-sections
	 * 
	 * @param context
	 * @param article
	 */
	public static void insertArticleSections(Context context, Article article) {
		Uri articleSectionUri = CFContract.SectionArticle.contentUri;
		String articleUid = String.valueOf(article.uid);
		ContentValues articleSectionValues;
		Cursor c = null;
		// One existence check and at most one insert per section uid, and an empty list does
		// nothing. The article uid is stored as text, the section uid as a long.
		for (long uidSection : article.uidsSections) {
			articleSectionValues = new ContentValues();
			articleSectionValues.put("uid_article", articleUid);
			articleSectionValues.put("uid_section", uidSection);

			c = context.getContentResolver().query(articleSectionUri, null,
					"uid_article=? AND uid_section=?",
					new String[] { articleUid, String.valueOf(uidSection) }, null);
			if (c != null) {
				if (!c.moveToFirst()) {
					context.getContentResolver().insert(articleSectionUri, articleSectionValues);
				}
				c.close();
			}
		}
	}

	/**
	 * Affiche la notification
	 * 
	 * @param context
	 * @param extras
	 * @param pageUid
	 * @param bitmapImage
	 * @param articlePayBundle
	 * @param notificationId
	 */
	public static void buildAndNotify(Context context, Bundle extras, long pageUid, Bitmap bitmapImage, Bundle articlePayBundle, int notificationId) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Get parameters
		String uidArticle = extras.getString("auid");
		String uidSections = extras.getString("suid");
		String msg = extras.getString("message");

		// Build
		OKPPSPendingIntentBuilder forPayWallBuilder = new OKPPSPendingIntentBuilder(context, false, articlePayBundle, context.getString(R.string.ppsappidprod),
				context.getString(R.string.ppsappiddev));

		PendingIntent resultPendingIntent;
		PendingIntent forPayWall;
		// The detail screen is targeted only when all three fields are non-empty; otherwise a tap
		// leads to the article list. uidArticle must be a decimal long, or parseLong throws
		// NumberFormatException.
		if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(uidArticle) && !TextUtils.isEmpty(uidSections)) {
			Intent dataIntent = new Intent(context, ActivityDetailPush.class);
			dataIntent.putExtra("uid_page_push", pageUid);
			dataIntent.putExtra("uid_article_push", Long.parseLong(uidArticle));
			dataIntent.putExtra("uid_sections_push", uidSections);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addNextIntent(dataIntent);

			// Using notificationId as the request code keeps PendingIntents for different articles
			// distinct, so one doesn't reuse another's extras.
			resultPendingIntent = stackBuilder.getPendingIntent(notificationId, 0);
		} else {
			resultPendingIntent = PendingIntent.getActivity(context, notificationId, new Intent(context, ActivityArticleList.class), 0);
		}

		forPayWallBuilder.withPendingIntent(resultPendingIntent, notificationId);

		// A tap fires forPayWall, not resultPendingIntent directly; resultPendingIntent only
		// reaches the notification through this builder.
		forPayWall = forPayWallBuilder.build();

		NotificationCompat.BigPictureStyle bigPictureStyle = null;
		NotificationCompat.BigTextStyle bigTextStyle = null;
		Bitmap icone = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

		NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context).setPriority(NotificationCompat.PRIORITY_MAX).setTicker(msg)
				.setContentTitle(context.getString(ad.nugg.android.R.string.app_name)).setSmallIcon(R.drawable.ic_push).setAutoCancel(true).setContentText(msg)
				.setDefaults(Notification.DEFAULT_ALL);

		// With an image, the collapsed view uses it as the large icon and the expanded view shows
		// it big, with the launcher icon and the message as summary. Without one, the message is
		// shown as expandable text.
		if (bitmapImage != null) {
			bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(bitmapImage).setSummaryText(msg).bigLargeIcon(icone);
			mNotifyBuilder.setStyle(bigPictureStyle);
			mNotifyBuilder.setLargeIcon(bitmapImage);
		} else {
			bigTextStyle = new NotificationCompat.BigTextStyle().bigText(msg);
			mNotifyBuilder.setStyle(bigTextStyle);
		}

		mNotifyBuilder.setContentIntent(forPayWall);

		try {
			// An OutOfMemoryError while building or posting is only logged to Crashlytics, so that
			// notification is dropped.
			mNotificationManager.notify(notificationId, mNotifyBuilder.build());
		} catch (OutOfMemoryError e) {
			Crashlytics.logException(e);
		}
	}

}
