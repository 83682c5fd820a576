/*
 * Sends each QueryFactory request as the app does and waits for the EventQueryFinished it posts
 * through EventsManager. It then compares what the provider stored with what StubServer returns
 * when the same URL is read directly. setUp subscribes the test for main-thread events before any
 * query is sent. onEventMainThread queues the finished events and run takes exactly one of them.
 * tearDown unsubscribes before stopping the server.
 */
package com.renmetor.flux.rest;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renmetor.flux.Host;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.rest.events.EventQueryFinished;
import com.renmetor.flux.rest.events.EventsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each query goes through QueryFactory as the app sends it, against the stand-in server on the port
 * the app's url_api names. Queries stay pending in QueryFactory once a test's application has been
 * torn down, so no two tests send an equal query.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryFactoryTest implements EventsManager.EventSubscriberMainThread {

	/**
	 * Filled on the main thread by onEventMainThread and drained by run. Events of other types are
	 * dropped.
	 */
	private final List<EventQueryFinished> finished = new ArrayList<>();
	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(StubServer.DEFAULT_PORT);
		app = RuntimeEnvironment.getApplication();
		EventsManager.subscribeMainThread(this);
	}

	@After
	public void tearDown() {
		EventsManager.unsubscribe(this);
		server.stop();
	}

	@Override
	public void onEventMainThread(EventsManager.Event event) {
		if (event instanceof EventQueryFinished) {
			finished.add((EventQueryFinished) event);
		}
	}

	/** Hands the intent QueryFactory recorded to ServiceQueryExecutor and waits for the query's event. */
	private EventQueryFinished run() {
		// Waits up to 15 s, then requires exactly one event, so an extra event fails the test.
		// remove(0) leaves the list empty for the next call.
		assertTrue("no EventQueryFinished", Host.until(() -> !finished.isEmpty(), 15000));
		assertEquals(1, finished.size());
		return finished.remove(0);
	}

	/** The uids in a list the server answers for this request, in its order. */
	private static List<Long> served(String request, String list) throws Exception {
		List<Long> uids = new ArrayList<>();
		try (Reader reader = new InputStreamReader(new URL("http://127.0.0.1:" + StubServer.DEFAULT_PORT + request)
				.openStream(), StandardCharsets.UTF_8)) {
			JsonArray array = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray(list);
			for (JsonElement e : array) {
				uids.add(e.getAsJsonObject().get("uid").getAsLong());
			}
		}
		return uids;
	}

	private List<String> column(Uri uri, String column, String selection, String[] args, String order) {
		List<String> values = new ArrayList<>();
		// Projects the one column and reads every value as a string. A null selection returns all
		// rows, and the order string is passed through unchanged.
		try (Cursor cursor = app.getContentResolver().query(uri, new String[] {column}, selection, args, order)) {
			while (cursor.moveToNext()) {
				values.add(cursor.getString(0));
			}
		}
		return values;
	}

	/** Stored articles (publireportages aside) laid out for the given sections key, newest first. */
	private List<Long> storedForSections(String sections) {
		List<Long> uids = new ArrayList<>();
		// Matches the sections key exactly and leaves out articles listed as publireportages,
		// newest first, so the result lines up with the served lists.
		for (String uid : column(CFContract.Article.contentUri, "uid", "uid IN (SELECT uid_article FROM miseEnForme"
				+ " WHERE uids_sections=?) AND uid NOT IN (SELECT uid_article FROM publireportage)", new String[] {sections},
				"date_publication DESC")) {
			uids.add(Long.valueOf(uid));
		}
		return uids;
	}

	@Test
	public void sectionPagesLandInServerOrderAndAppend() throws Exception {
		QueryFactory.getInstance().fetchArticles(app, "1", 10, 0);
		EventQueryFinished first = run();
		assertTrue(first.success);
		assertEquals(10, first.resultCount);
		List<Long> expected = served("/mobileapp/articles?uids_sections=1&limit=10&offset=0", "articles");
		// The stored articles, newest first, equal the served list in its own order.
		assertEquals(expected, storedForSections("1"));

		QueryFactory.getInstance().fetchArticles(app, "1", 10, 10);
		EventQueryFinished second = run();
		expected.addAll(served("/mobileapp/articles?uids_sections=1&limit=10&offset=10", "articles"));
		// The second event counts only this page: if the second request served 10 uids, expected
		// now holds 20 and resultCount must be 10.
		assertEquals(expected.size() - 10, second.resultCount);
		assertEquals(expected, storedForSections("1"));
		// The first page's publireportage is stored apart, with its slot.
		assertEquals(Arrays.asList("301"), column(CFContract.PubliReportage.contentUri, "uid_article", "position=3", null, null));
	}

	@Test
	public void articleByUidComesWithImagesAndRelatedArticles() throws Exception {
		QueryFactory.getInstance().fetchArticle(app, 101, "");
		assertTrue(run().success);
		assertEquals(Arrays.asList("Clermont Foot s'impose face à Grenoble"),
				column(CFContract.Article.contentUri, "titre", "uid=?", new String[] {"101"}, null));
		assertEquals(2, column(CFContract.Image.contentUri, "url", "uid_article=?", new String[] {"101"}, null).size());
		// Related articles come back sorted by their uid, 102 then 115.
		assertEquals(Arrays.asList("102", "115"), column(CFContract.ArticleConnexe.contentUri, "uid_article_connexe",
				"uid_article=?", new String[] {"101"}, "uid_article_connexe"));
	}

	@Test
	public void commentsOfAnArticleAreStored() throws Exception {
		QueryFactory.getInstance().fetchComments(app, 101, 10, 0);
		EventQueryFinished event = run();
		assertEquals(2, event.resultCount);
		// Ordered by date_publication DESC, so the server's newest comment comes first.
		assertEquals(Arrays.asList("Supporter_CF", "Julien63"), column(CFContract.Commentaire.contentUri, "utilisateur",
				"uid_article=?", new String[] {"101"}, "date_publication DESC"));
	}

	@Test
	public void postedCommentIsReadBack() throws Exception {
		QueryFactory.getInstance().postComment(app, 103, "Jean", "jean@example.fr", "Quel match de l'ASM !");
		assertTrue(run().success);
		QueryFactory.getInstance().fetchComments(app, 103, 20, 0);
		// Fetching with limit 20 returns 2 comments for article 103, and one of them is the one
		// just posted.
		assertEquals(2, run().resultCount);
		assertTrue(column(CFContract.Commentaire.contentUri, "contenu", "uid_article=? AND utilisateur=?",
				new String[] {"103", "Jean"}, null).contains("Quel match de l'ASM !"));
	}

	@Test
	public void searchStoresTheMatchesOfTheSections() throws Exception {
		QueryFactory.getInstance().searchArticles(app, "clermont foot", null, "2", 10, 0);
		EventQueryFinished event = run();
		// The space in the query is encoded as %20 in the URL that is compared.
		List<Long> expected = served("/mobileapp/recherche?search=clermont%20foot&uids_sections=2&limit=10&offset=0", "articles");
		// Guards against two empty lists passing the equality check below.
		assertFalse(expected.isEmpty());
		assertEquals(expected.size(), event.resultCount);
		assertEquals(expected, storedForSections("2"));
	}

	@Test
	public void breakingNewsOfTheSectionsAreStored() throws Exception {
		QueryFactory.getInstance().fetchBreakingNews(app, "1-2", 10, 0);
		EventQueryFinished event = run();
		List<Long> expected = served("/mobileapp/breaking_news?uids_sections=1-2&limit=10&offset=0", "articles");
		assertEquals(expected.size(), event.resultCount);
		// The request joins the sections with "-", while the stored key joins them with ",".
		assertEquals(expected, storedForSections("1,2"));
		// The TreeSet removes duplicate type values, so a single "1" means every stored
		// breaking-news article has type 1.
		assertEquals(Arrays.asList("1"), new ArrayList<>(new TreeSet<>(column(CFContract.Article.contentUri,
				"type", "uid IN (SELECT uid_article FROM miseEnForme WHERE uids_sections='1,2')", null, null))));
	}

	@Test
	public void videosPageIsStored() throws Exception {
		QueryFactory.getInstance().fetchVideos(app, 2, 0);
		EventQueryFinished event = run();
		// Limit 2 with offset 0 yields exactly 2 videos.
		assertEquals(2, event.resultCount);
		List<String> expected = new ArrayList<>();
		for (Long uid : served("/mobileapp/videos?limit=2&offset=0", "videos")) {
			expected.add(String.valueOf(uid));
		}
		// The video table sorts on datePublication, not on the date_publication of articles.
		assertEquals(expected, column(CFContract.Video.contentUri, "uid", null, null, "datePublication DESC"));
	}

	@Test
	public void photosOfTheSectionAreStoredWithTheirImages() throws Exception {
		QueryFactory.getInstance().fetchPhotos(app, "50", 10, 0);
		EventQueryFinished event = run();
		List<Long> expected = served("/mobileapp/photos?uids_sections=50&limit=10&offset=0", "articles");
		assertEquals(expected.size(), event.resultCount);
		assertEquals(expected, storedForSections("50"));
		// The first served photo article is stored with 4 images.
		assertEquals(4, column(CFContract.Image.contentUri, "url", "uid_article=?",
				new String[] {String.valueOf(expected.get(0))}, null).size());
	}

	@Test
	public void serverDownStoresNothing() throws Exception {
		// Stopped before the query is sent, so the fetch fails and nothing is stored.
		server.stop();
		QueryFactory.getInstance().fetchArticles(app, "2", 10, 0);
		EventQueryFinished event = run();
		assertFalse(event.success);
		assertTrue(column(CFContract.Article.contentUri, "uid", null, null, null).isEmpty());
		// Posting a comment fails the same way, and its event reports no success.
		QueryFactory.getInstance().postComment(app, 103, "Jean", "jean@example.fr", "Pas envoyé");
		assertFalse(run().success);
	}
}
