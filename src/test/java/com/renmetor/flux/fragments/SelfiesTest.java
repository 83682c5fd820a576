/*
 * Exercises the selfie screens under Robolectric against StubServer, with DeviceMedia installed in
 * setUp before each test. The tests cover the selfie list and its refresh, one selfie full screen,
 * the send form and its upload, and an image shared to the app. choosePhoto and fill bring the
 * form to a sendable state. Each test then clicks the send button and polls with Host.until for
 * the server's recorded contributions or DeviceMedia's notification text. Tests that stop the
 * server reassign the field when they restart it, so tearDown stops the current one.
 */
package com.renmetor.flux.fragments;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renmetor.flux.Host;
import com.renmetor.flux.activities.ActivityDetailSelfie;
import com.renmetor.flux.activities.ActivityEnvoiSelfie;
import com.renmetor.flux.activities.ActivitySAArticleList;
import com.renmetor.flux.activities.ActivitySelfies;
import com.renmetor.sportsauvergne.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.StubServer;
import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The selfies: the server's list, a selfie full screen, sending one, sharing an image to the app. */
@RunWith(RobolectricTestRunner.class)
public class SelfiesTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(StubServer.DEFAULT_PORT);
		DeviceMedia.install();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Counts data rows only, because the list's adapter also counts header and footer views. For
	 * example, 3 selfies plus 1 footer give 4 - 1 - 0 = 3; with no adapter yet the result is 0.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
	}

	/** The selfie form: its photo area, "choose", and the gallery answering with the image. */
	private static void choosePhoto(Activity form, Uri image) {
		// Clicking the photo area opens the dialog tagged "dialog_envoi_photo". The check below
		// waits up to 2000 ms for it.
		form.findViewById(R.id.fragment_envoi_selfie_relativelayout_photo).performClick();
		Host.until(() -> ((FragmentActivity) form).getSupportFragmentManager().findFragmentByTag("dialog_envoi_photo") != null, 2000);
		DialogFragment dialog = (DialogFragment) ((FragmentActivity) form).getSupportFragmentManager().findFragmentByTag("dialog_envoi_photo");
		// The take-photo button must exist, but the test clicks the choose button so that no
		// camera is needed.
		assertTrue(dialog.getDialog().findViewById(R.id.dialog_envoi_selfie_button_prendre_photo) != null);
		dialog.getDialog().findViewById(R.id.dialog_envoi_selfie_button_choisir_photo).performClick();
		// Choosing starts a chooser for a result. Its intent is answered with RESULT_OK and the
		// image URI as data, as a gallery would answer.
		ShadowActivity.IntentForResult chooser = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		shadowOf(form).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
		View preview = form.findViewById(R.id.fragment_envoi_selfie_imageview_preview);
		// The preview turns visible only once the chosen image has been loaded, which may take up
		// to 10 s.
		assertTrue(Host.until(() -> preview.getVisibility() == View.VISIBLE, 10000));
	}

	/**
	 * Sets all five form fields; only nom and email vary, so a test can make exactly one of them
	 * invalid.
	 */
	private static void fill(Activity form, String nom, String email) {
		((EditText) form.findViewById(R.id.fragment_envoi_selfie_edittext_nom)).setText(nom);
		((EditText) form.findViewById(R.id.fragment_envoi_selfie_edittext_prenom)).setText("Julie");
		((EditText) form.findViewById(R.id.fragment_envoi_selfie_edittext_email)).setText(email);
		((EditText) form.findViewById(R.id.fragment_envoi_selfie_edittext_lieu)).setText("Clermont-Ferrand");
		((EditText) form.findViewById(R.id.fragment_envoi_selfie_edittext_description)).setText("Au stade");
	}

	@Test
	public void selfiesListOpensSelfieFullScreen() throws Exception {
		Activity selfies = Robolectric.buildActivity(ActivitySelfies.class).setup().get();
		final ListView list = (ListView) selfies.findViewById(android.R.id.list);
		// The message reports the row count reached if the 3 rows never arrive.
		assertTrue("got " + rows(list), Host.until(() -> rows(list) == 3, 15000));
		// pulled down, the list reloads and its spinner stops
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) selfies.findViewById(R.id.fragment_selfies_swiperefreshlayout);
		// A real pull gesture: a down event at y=50, moves every 30 px down to 1200, then an up
		// event, with event times rising from t. The pull is far enough for SwipeRefreshLayout to
		// start refreshing.
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 1200; y += 30) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
		assertTrue(swipe.isRefreshing());
		// After the reload there are still 3 rows, so the refresh replaced the list instead of
		// appending to it.
		assertTrue(Host.until(() -> !swipe.isRefreshing() && rows(list) == 3, 15000));
		// the layout's listener: the refresh reloads page 0 and leaves the next page to ask as it was
		FragmentSelfies fragment = (FragmentSelfies) ((FragmentActivity) selfies).getSupportFragmentManager().findFragmentById(R.id.layout_container);
		int page = fragment.currentPage;
		// onRefresh is called directly below, so the spinner is turned on by hand, as the gesture
		// would turn it on.
		swipe.setRefreshing(true);
		fragment.onRefresh();
		assertTrue(Host.until(() -> !swipe.isRefreshing(), 15000));
		assertEquals(page, fragment.currentPage);
		// a failed refresh leaves the error footer after the stored rows are shown again
		server.stop();
		fragment.onRefresh();
		assertTrue(Host.until(() -> fragment.loadError, 15000));
		// The condition never holds, so this simply lets a second pass for posted work to finish.
		Host.until(() -> false, 1000);
		assertEquals(1, list.getFooterViewsCount());
		server = StubServer.start(StubServer.DEFAULT_PORT);
		// its retry, answered, moves on to the next page
		fragment.errorButton.performClick();
		assertTrue(Host.until(() -> fragment.currentPage == page + 1, 15000));

		// The first data row is at the header count; the id argument 0 is passed as it is.
		list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
		Activity detail = Host.next(selfies);
		assertEquals(ActivityDetailSelfie.class, detail.getClass());
		PhotoView photo = (PhotoView) detail.findViewById(R.id.fragment_detail_selfie_photoview);
		// The PhotoView gets its drawable once the image has loaded, within 5 s.
		assertTrue(Host.until(() -> photo.getDrawable() != null, 5000));
		assertTrue(((AppCompatActivity) detail).getSupportActionBar().isShowing());
		// A tap on the photo hides the action bar that was showing before.
		photo.getOnViewTapListener().onViewTap(photo, 10, 10);
		assertFalse(((AppCompatActivity) detail).getSupportActionBar().isShowing());
	}

	@Test
	public void selfieSentFromTheFormIsUploadedThenPosted() throws Exception {
		Activity selfies = Robolectric.buildActivity(ActivitySelfies.class).setup().get();
		// The floating button on the list opens the send form.
		selfies.findViewById(R.id.fragment_selfies_fab_selfie).performClick();
		Activity form = Host.next(selfies);
		assertEquals(ActivityEnvoiSelfie.class, form.getClass());
		Uri image = DeviceMedia.image(7);
		choosePhoto(form, image);
		fill(form, "Martin", "julie.martin@example.fr");
		form.findViewById(R.id.fragment_envoi_selfie_button_envoyer).performClick();

		// Waits up to 20 s for the upload to reach the server as one recorded contribution.
		assertTrue(Host.until(() -> server.contributions().size() == 1, 20000));
		Map<String, String> posted = server.contributions().get(0);
		assertEquals("selfie", posted.get("uploadtype"));
		assertEquals("Martin", posted.get("nom"));
		assertEquals("julie.martin@example.fr", posted.get("email"));
		// The file stored under the posted uploadfilename must equal the device image byte for
		// byte.
		assertArrayEquals(DeviceMedia.bytes(image), server.uploadedBytes(posted.get("uploadfilename")));
		String succes = form.getString(R.string.upload_succes_photo, form.getString(R.string.app_name));
		// The success text is formatted with the app name; on failure the message shows the
		// current notification text.
		assertTrue(DeviceMedia.notificationText(), Host.until(() -> DeviceMedia.notificationText().contains(succes), 5000));
		// A successful send closes the form.
		assertTrue(form.isFinishing());
	}

	/** A camera answering with a thumbnail alone (the photo's file lost with the process): the thumbnail is sent. */
	@Test
	public void cameraThumbnailAloneIsSent() throws Exception {
		Activity form = Robolectric.buildActivity(ActivityEnvoiSelfie.class).setup().get();
		Bitmap thumbnail = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		thumbnail.eraseColor(0xff3366cc);
		((FragmentActivity) form).getSupportFragmentManager().findFragmentById(R.id.layout_container)
				.onActivityResult(400, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
		fill(form, "Martin", "julie.martin@example.fr");
		form.findViewById(R.id.fragment_envoi_selfie_button_envoyer).performClick();
		// The form still sends one contribution of type "selfie".
		assertTrue(Host.until(() -> server.contributions().size() == 1, 20000));
		assertEquals("selfie", server.contributions().get(0).get("uploadtype"));
	}

	@Test
	public void invalidFormShowsItsErrorAndSendsNothing() throws Exception {
		Activity form = Robolectric.buildActivity(ActivityEnvoiSelfie.class).setup().get();
		choosePhoto(form, DeviceMedia.image(8));
		// An empty nom is refused first, with the name error shown as a toast.
		fill(form, "", "julie.martin@example.fr");
		form.findViewById(R.id.fragment_envoi_selfie_button_envoyer).performClick();
		assertEquals(form.getString(R.string.erreur_nom_invalide), ShadowToast.getTextOfLatestToast());
		// An email ending at its "@" is refused with the email error.
		fill(form, "Martin", "julie.martin@");
		form.findViewById(R.id.fragment_envoi_selfie_button_envoyer).performClick();
		assertEquals(form.getString(R.string.erreur_email_invalide), ShadowToast.getTextOfLatestToast());
		// Neither refused attempt started any service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void failedUploadSaysSoAndItsRetrySends() throws Exception {
		Activity form = Robolectric.buildActivity(ActivityEnvoiSelfie.class).setup().get();
		choosePhoto(form, DeviceMedia.image(9));
		fill(form, "Martin", "julie.martin@example.fr");
		// Stopped after the form is filled, so only the upload itself fails.
		server.stop();
		form.findViewById(R.id.fragment_envoi_selfie_button_envoyer).performClick();
		String echec = form.getString(R.string.upload_fail);
		assertTrue(DeviceMedia.notificationText(), Host.until(() -> DeviceMedia.notificationText().contains(echec), 20000));
		NotificationManager nm = (NotificationManager) form.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first action of the notification with id 1 must be titled with the retry string.
		Notification.Action retry = shadowOf(nm).getNotification(1).actions[0];
		assertEquals(form.getString(R.string.upload_retry), retry.title.toString());

		server = StubServer.start(StubServer.DEFAULT_PORT);
		// Firing the action's PendingIntent once the server is back sends the selfie again.
		retry.actionIntent.send();
		assertTrue(Host.until(() -> server.contributions().size() == 1, 20000));
	}

	@Test
	public void sharedImageOpensTheSelfieFormWithIt() throws Exception {
		// An image sent from another app, with its URI in EXTRA_STREAM, is delivered to the
		// article list activity.
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, DeviceMedia.image(10));
		ActivityController<ActivitySAArticleList> home = Robolectric.buildActivity(ActivitySAArticleList.class, send).setup();
		// Peeking does not consume the started activity, so Host.next can still take it.
		assertTrue(Host.until(() -> shadowOf(home.get()).peekNextStartedActivity() != null, 15000));
		Activity form = Host.next(home.get());
		assertEquals(ActivityEnvoiSelfie.class, form.getClass());
		View preview = form.findViewById(R.id.fragment_envoi_selfie_imageview_preview);
		assertTrue(Host.until(() -> preview.getVisibility() == View.VISIBLE, 10000));

		// turning the phone does not open the form again
		home.recreate();
		// Waits a second after the recreation so that a late start of the form would show up
		// below.
		Host.until(() -> false, 1000);
		assertNull(shadowOf(home.get()).getNextStartedActivity());
	}
}
