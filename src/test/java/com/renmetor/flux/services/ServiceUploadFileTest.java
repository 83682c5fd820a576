/*
 * Runs two photo uploads on one service instance, the second started while the first is still
 * running, and checks that the server ends up with two posted forms, each naming the file whose
 * bytes match its own description. setUp and tearDown give each test a server of its own. The
 * upload helper writes a file into the app cache and builds the start intent for it. The test
 * starts both commands through Robolectric, then polls the server. Between polls it idles the main
 * looper, so work the service has posted there can run.
 */
package com.renmetor.flux.services;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.renmetor.flux.model.FormulaireUpload;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The witness-reporter upload: the file goes to the tus server, then the form naming it is posted,
 * against the stand-in server on the port the app's addresses name.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceUploadFileTest {

	/**
	 * Started before each test and stopped after it, so contributions and uploaded bytes are only
	 * those of the current test.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// This must run before any upload starts, so the service's requests find the server
		// already listening on the fixed port.
		server = StubServer.start(StubServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		// Frees the fixed port, so the next test's setUp can start a server on it again.
		server.stop();
	}

	/** Writes content to a photo in the cache: the start intent of its upload, its form described as description. */
	private static Intent upload(Application app, String name, byte[] content, String description) throws Exception {
		// The file sits in the app cache, and the service reaches it only through the file Uri put
		// in the intent below.
		File photo = new File(app.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(content);
		}
		// Only the description and the file differ between the two uploads, so the test tells the
		// posted forms apart by description alone.
		FormulaireUpload form = new FormulaireUpload();
		form.nom = "Dupont";
		form.prenom = "Jean";
		form.email = "jean@x.fr";
		form.lieu = "Clermont-Ferrand";
		form.description = description;
		// The test expects this type to come back on the server as the uploadtype value "photo".
		form.uploadType = FormulaireUpload.TYPE_PHOTO;
		return new Intent(app, ServiceUploadFile.class)
				.putExtra("EXTRA_URI", Uri.fromFile(photo))
				.putExtra("EXTRA_FORMULAIRE", form);
	}

	@Test
	public void photosAreUploadedThenEachPostsItsOwnForm() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// 3 * 1024 * 1024 + 17 gives 3,145,745 bytes, which is not a whole number of mebibytes.
		// The second file is only 1024 bytes, so the two uploads take very different times.
		byte[] content = new byte[3 * 1024 * 1024 + 17];
		Arrays.fill(content, (byte) 'x');
		byte[] second = new byte[1024];
		Arrays.fill(second, (byte) 'y');

		// the second upload starts while the first is still running, on the same service
		Robolectric.buildService(ServiceUploadFile.class).create()
				.withIntent(upload(app, "photo.jpg", content, "But de Clermont")).startCommand(0, 1)
				.withIntent(upload(app, "second.jpg", second, "Tribune")).startCommand(0, 2);

		List<Map<String, String>> contributions = server.contributions();
		// Polls at most 200 times with 50 ms sleeps, about 10 seconds in all, and stops as soon as
		// two forms have arrived.
		for (int i = 0; i < 200 && contributions.size() < 2; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			contributions = server.contributions();
		}

		// Exactly two, so an extra or repeated post also fails here.
		assertEquals(2, contributions.size());
		Set<String> descriptions = new HashSet<>();
		for (Map<String, String> posted : contributions) {
			assertEquals("photo", posted.get("uploadtype"));
			// Any description other than "Tribune" is compared with the large file. Forms swapped
			// between the uploads therefore fail on their bytes.
			assertArrayEquals(posted.get("description").equals("Tribune") ? second : content,
					server.uploadedBytes(posted.get("uploadfilename")));
			descriptions.add(posted.get("description"));
		}
		// The loop alone would pass if the same form were posted twice. The set check makes sure
		// both descriptions are present.
		assertEquals(new HashSet<>(Arrays.asList("But de Clermont", "Tribune")), descriptions);
	}
}
