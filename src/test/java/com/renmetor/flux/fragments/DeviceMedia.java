/*
 * A content provider for the "media" authority backs every content URI with a cache file named
 * after the URI's last path segment. Tests write an image or video with image() or video(), hand
 * the returned URI to the app, and read back what is stored with bytes(). install() must run
 * before the app resolves such a URI. query and openFile serve that same file, so the static
 * helpers and the provider meet only through the file naming. notificationText reads the app's
 * notification with id 1 from the shadow notification manager.
 */
package com.renmetor.flux.fragments;

import android.content.ContentProvider;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's media store for the tests: the files a gallery or camera hands the app, served as
 * content://media/external/{images|video}/media/ID the way the phone serves them; and the
 * upload notification as the phone shows it.
 */
public class DeviceMedia extends ContentProvider {

	/**
	 * Registers this class as the provider for the "media" authority, which every URI from image()
	 * and video() names; call it before passing such a URI on.
	 */
	public static void install() {
		Robolectric.setupContentProvider(DeviceMedia.class, "media");
	}

	/**
	 * Images and videos share one id space: image(11) and video(11, ...) write the same cache
	 * file, and the later call replaces the earlier.
	 */
	private static File file(String id) {
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), "media-" + id);
	}

	/** A small PNG in the store, as a gallery holds it. */
	public static Uri image(int id) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file(String.valueOf(id)))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.parse("content://media/external/images/media/" + id);
	}

	/** A video file in the store. */
	public static Uri video(int id, byte[] content) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file(String.valueOf(id)))) {
			out.write(content);
		}
		return Uri.parse("content://media/external/video/media/" + id);
	}

	/** The bytes of an item of the store. */
	public static byte[] bytes(Uri uri) throws IOException {
		return java.nio.file.Files.readAllBytes(file(uri.getLastPathSegment()).toPath());
	}

	/** The text of the upload notification. */
	public static String notificationText() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1);
		// Empty when no notification has id 1; otherwise the summary and text joined by "|", where
		// a missing extra appears as "null" through string concatenation.
		return n == null ? "" : n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
		// Answers any URI with a single row, ignoring projection and selection, so a lookup of
		// _data for .../video/media/11 gives the absolute path of the cache file media-11.
		cursor.addRow(new Object[]{uri.getLastPathSegment(), file(uri.getLastPathSegment()).getAbsolutePath()});
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Opens read-only whatever mode is asked for; if no file was written for that id,
		// ParcelFileDescriptor.open throws FileNotFoundException.
		return ParcelFileDescriptor.open(file(uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
