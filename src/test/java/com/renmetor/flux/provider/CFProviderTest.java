/*
 * Checks CFProvider through the application's ContentResolver under Robolectric. setUp inserts one
 * page and one selected section that belongs to it. store writes an article, its section link and
 * its mise_en_forme row, all through update. sectionList reads uids back through
 * buildSectionArticleUri, with the section uid as selection and the page uid as argument. The
 * tests check the order and the membership of that list, and that a batch with a failing insert
 * leaves nothing stored.
 */
package com.renmetor.flux.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;

import com.renmetor.flux.decorator.ArticleDecorator;
import com.renmetor.flux.model.Article;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Articles are stored as the REST jobs store them (upserts through update) and read back through the
 * URI the article lists load: a page's section list.
 */
@RunWith(RobolectricTestRunner.class)
public class CFProviderTest {

	/**
	 * Uids of the one page and section that setUp creates; sectionList also passes them to the
	 * query.
	 */
	private static final long PAGE = 20;
	private static final long SECTION = 21;

	private ContentResolver resolver;

	@Before
	public void setUp() {
		resolver = RuntimeEnvironment.getApplication().getContentResolver();

		ContentValues page = new ContentValues();
		page.put("uid", PAGE);
		page.put("titre", "Football");
		resolver.insert(CFContract.Page.contentUri, page);
		ContentValues section = new ContentValues();
		section.put("uid", SECTION);
		section.put("uid_page", PAGE);
		section.put("titre", "Clermont Foot");
		section.put("selected", 1);
		resolver.insert(CFContract.Section.contentUri, section);
	}

	@Test
	public void sectionListReturnsItsArticlesNewestFirst() {
		store(101, 1000, "<p>Victoire</p>");
		store(102, 3000, "<p>Classement</p>");
		store(103, 2000, "<p>Mercato</p>");

		// Stored as 101, 102, 103 with dates 1000, 3000, 2000, the list comes back ordered 3000,
		// 2000, 1000. The sort argument has no DESC, so the provider sets this order.
		assertEquals(list(102L, 103L, 101L), sectionList());
	}

	@Test
	public void paidArticlesAreKeptOutOfTheList() {
		store(201, 1000, "<p>Libre</p>");
		// The only difference from the listed article is the <payant> tag in its content.
		store(202, 2000, "<p>Réservé aux abonnés</p><payant>");

		assertEquals(list(201L), sectionList());
	}

	@Test
	public void failedBatchThrowsAndStoresNothing() throws Exception {
		ContentValues article = new ContentValues();
		article.put("_id", 1);
		article.put("uid", 301);
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		ops.add(ContentProviderOperation.newInsert(CFContract.Article.contentUri).withValues(article).build());
		// the same _id again: the insert fails
		ops.add(ContentProviderOperation.newInsert(CFContract.Article.contentUri).withValues(article).build());
		try {
			// The expected OperationApplicationException is caught and ignored; only the state
			// afterwards matters.
			resolver.applyBatch("com.renmetor.sportsauvergne.provider", ops);
			fail("no exception");
		} catch (OperationApplicationException expected) {
		}
		try (Cursor cursor = resolver.query(CFContract.Article.contentUri, null, null, null, null)) {
			// Not even the first insert is left, so the batch applies all or nothing.
			assertEquals(0, cursor.getCount());
		}
	}

	/** Same operations as AbstractQuery: article, its section link, its layout entry. */
	private void store(long uid, long datePublication, String contenu) {
		Article article = new Article();
		article.uid = uid;
		article.titre = "Article " + uid;
		article.datePublication = datePublication;
		article.contenu = contenu;
		article.type = 0;
		// ArticleDecorator turns the article into column values; the selection on uid is the row
		// it upserts.
		resolver.update(CFContract.Article.contentUri, new ArticleDecorator(article).toContentValues(), "uid=?", new String[]{Long.toString(uid)});

		ContentValues link = new ContentValues();
		link.put("uid_article", uid);
		link.put("uid_section", SECTION);
		resolver.update(CFContract.SectionArticle.contentUri, link, "uid_article=? AND uid_section=?", new String[]{Long.toString(uid), Long.toString(SECTION)});

		ContentValues miseEnForme = new ContentValues();
		miseEnForme.put("mise_en_forme", 0);
		miseEnForme.put("uid_article", uid);
		miseEnForme.put("uids_sections", Long.toString(SECTION));
		// The LIKE pattern is the bare section uid with no wildcard, so it matches a uids_sections
		// of exactly "21".
		resolver.update(CFContract.MiseEnForme.contentUri, miseEnForme, "uid_article=? AND uids_sections LIKE ?", new String[]{Long.toString(uid), Long.toString(SECTION)});
	}

	/** The query of FragmentArticleListItem's article loader. */
	private List<Long> sectionList() {
		Uri uri = CFContract.Article.buildSectionArticleUri();
		List<Long> uids = new ArrayList<>();
		// Selection and argument are not SQL here: the section uid goes in the selection and the
		// page uid in the arguments.
		try (Cursor cursor = resolver.query(uri, null, Long.toString(SECTION), new String[]{Long.toString(PAGE)}, "date_publication")) {
			while (cursor.moveToNext()) {
				uids.add(cursor.getLong(cursor.getColumnIndexOrThrow("uid")));
			}
		}
		return uids;
	}

	private static List<Long> list(Long... uids) {
		// A fixed-size list, compared element by element with the ArrayList that sectionList
		// returns.
		return java.util.Arrays.asList(uids);
	}
}
