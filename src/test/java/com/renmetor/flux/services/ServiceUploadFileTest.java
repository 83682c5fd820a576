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
import java.util.List;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The witness-reporter upload: the file goes to the tus server, then the form naming it is posted,
 * against the stand-in server on the port the app's addresses name.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceUploadFileTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(StubServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void photoIsUploadedThenItsFormIsPosted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		byte[] content = new byte[3 * 1024 * 1024 + 17];
		Arrays.fill(content, (byte) 'x');
		File photo = new File(app.getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(content);
		}
		FormulaireUpload form = new FormulaireUpload();
		form.nom = "Dupont";
		form.prenom = "Jean";
		form.email = "jean@x.fr";
		form.lieu = "Clermont-Ferrand";
		form.description = "But de Clermont";
		form.uploadType = FormulaireUpload.TYPE_PHOTO;

		Intent intent = new Intent(app, ServiceUploadFile.class)
				.putExtra("EXTRA_URI", Uri.fromFile(photo))
				.putExtra("EXTRA_FORMULAIRE", form);
		Robolectric.buildService(ServiceUploadFile.class, intent).create().startCommand(0, 1);

		List<Map<String, String>> contributions = server.contributions();
		for (int i = 0; i < 200 && contributions.isEmpty(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			contributions = server.contributions();
		}

		assertEquals(1, contributions.size());
		Map<String, String> posted = contributions.get(0);
		assertEquals("photo", posted.get("uploadtype"));
		assertEquals("But de Clermont", posted.get("description"));
		assertArrayEquals(content, server.uploadedBytes(posted.get("uploadfilename")));
	}
}
