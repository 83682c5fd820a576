package com.renmetor.flux.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renmetor.flux.Host;
import com.renmetor.flux.activities.ActivityArticleList;
import com.renmetor.flux.activities.ActivitySASplash;
import com.renmetor.flux.model.Page;
import com.renmetor.sportsauvergne.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaStore;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo/video contribution page, reached from the drawer, sending a video. */
@RunWith(RobolectricTestRunner.class)
public class EnvoiPhotoVideoTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(StubServer.DEFAULT_PORT);
		DeviceMedia.install();
		// the thumbnail the phone's media store gives for its videos
		Bitmap thumbnail = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		thumbnail.eraseColor(0xffcc6633);
		ShadowMediaStore.setStubBitmapForThumbnails(thumbnail);
	}

	@After
	public void tearDown() {
		server.stop();
		ShadowMediaStore.reset();
	}

	/**
	 * Scans the drawer's adapter for the Page with this uid and skips items that are not pages;
	 * gives -1 while the drawer is empty or the page is absent.
	 */
	private static int row(ListView drawer, long pageUid) {
		for (int i = 0; drawer.getAdapter() != null && i < drawer.getAdapter().getCount(); i++) {
			Object item = drawer.getAdapter().getItem(i);
			if (item instanceof Page && ((Page) item).uid == pageUid) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void chosenVideoIsPreviewedThenSent() throws Exception {
		// first launch: the splash stores the pages
		Activity splash = Robolectric.buildActivity(ActivitySASplash.class).setup().get();
		assertTrue(Host.until(() -> {
			// Each check first advances the main looper by 100 ms, so the splash gets looper time
			// between checks until it is finishing.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return splash.isFinishing();
		}, 20000));
		Activity home = Robolectric.buildActivity(ActivityArticleList.class).setup().get();
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		assertTrue(Host.until(() -> row(drawer, -2131755050L) != -1, 15000));
		// the user opens the drawer a moment later
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		int row = row(drawer, -2131755050L);
		drawer.performItemClick(drawer.getChildAt(row), row, 0);
		assertTrue(Host.until(() -> home.findViewById(R.id.fragment_envoi_photo_video_button_choisir_video) != null, 5000));

		home.findViewById(R.id.fragment_envoi_photo_video_button_choisir_video).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		byte[] content = new byte[300 * 1024];
		Arrays.fill(content, (byte) 'v');
		Uri video = DeviceMedia.video(11, content);
		// Answers the chooser request with RESULT_OK and the video URI as data, as a picker would.
		shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(video));
		View preview = home.findViewById(R.id.fragment_envoi_photo_video_imageview_preview);
		View send = home.findViewById(R.id.fragment_envoi_photo_video_button_envoyer);
		assertTrue(Host.until(() -> preview.getVisibility() == View.VISIBLE && send.getVisibility() == View.VISIBLE, 10000));

		((EditText) home.findViewById(R.id.fragment_envoi_photo_video_edittext_nom)).setText("Durand");
		((EditText) home.findViewById(R.id.fragment_envoi_photo_video_edittext_prenom)).setText("Paul");
		((EditText) home.findViewById(R.id.fragment_envoi_photo_video_edittext_email)).setText("paul.durand@example.fr");
		((EditText) home.findViewById(R.id.fragment_envoi_photo_video_edittext_lieu)).setText("Montluçon");
		((EditText) home.findViewById(R.id.fragment_envoi_photo_video_edittext_description)).setText("Arrivée de la course");
		send.performClick();

		// The upload is judged by what the stub server received: one contribution, typed video,
		// with the typed description and file bytes identical to the 307200 written.
		assertTrue(Host.until(() -> server.contributions().size() == 1, 20000));
		Map<String, String> posted = server.contributions().get(0);
		assertEquals("video", posted.get("uploadtype"));
		assertEquals("Arrivée de la course", posted.get("description"));
		assertArrayEquals(content, server.uploadedBytes(posted.get("uploadfilename")));
		String succes = home.getString(R.string.upload_succes_video, home.getString(R.string.app_name));
		// The expected text is the success string formatted with the app name; notificationText
		// joins summary and text, so contains matches it in either.
		assertTrue(DeviceMedia.notificationText(), Host.until(() -> DeviceMedia.notificationText().contains(succes), 5000));
	}
}
