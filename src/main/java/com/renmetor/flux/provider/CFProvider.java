/*
 * Exposes a local SQLite database of pages, sections, articles, communes, images, videos and
 * related rows through Android's ContentProvider interface, under one fixed authority. Each
 * incoming Uri is matched to a UriType constant whose ordinal is its UriMatcher code; the constant
 * supplies the table name for the plain and by-id operations and the MIME type returned by
 * getType. query sends plain and id paths to SQLiteDatabase.query, and sends a set of composite
 * paths to hand-written joins whose bind values come from selectionArgs and, in many of them, from
 * the selection string itself. insert, update (which inserts when nothing matched), delete and
 * bulkInsert write and then notify the ContentResolver, while applyBatch runs many operations
 * inside one transaction. Every method works on the single lazily opened database held in db.
 */
package com.renmetor.flux.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

/**
 * Instances hold no state but db; the UriMatcher and the UriType table are static and shared by
 * every instance, so paths are registered once per process.
 */
public final class CFProvider extends ContentProvider {

	/**
	 * Used only as the log tag when the database file is first created.
	 */
	private static final String TAG = CFProvider.class.getSimpleName();

	// Integrity check URI, parsed but not kept
	static {
		Uri.parse("content://com.renmetor.sportsauvergne.provider/integrityCheck");
	}

	/**
	 * Opened on first use by getDatabase and reused by every later call while it stays open; the
	 * synchronized getDatabase is the only place that assigns it.
	 */
	private SQLiteDatabase db;

	/**
	 * Each constant registers its own path with the matcher in its constructor, so declaring a
	 * constant is all that is needed to make a new path match; its table name drives the generic
	 * cases and its MIME string is what getType returns.
	 */
	private static enum UriType {
		
		PAGE("page", "page", "vnd.android.cursor.item/cf-page"),
		PAGE_ID("page/#", "page", "vnd.android.cursor.dir/cf-page"),
		SECTION("section", "section", "vnd.android.cursor.item/cf-section"),
		SECTION_ID("section/#", "section", "vnd.android.cursor.dir/cf-section"),
		ARTICLE("article", "article", "vnd.android.cursor.item/cf-article"),
		ARTICLE_ID("article/#", "article", "vnd.android.cursor.dir/cf-article"),
		COMMENTAIRE("commentaire", "commentaire", "vnd.android.cursor.item/cf-commentaire"),
		COMMENTAIRE_ID("commentaire/#", "commentaire", "vnd.android.cursor.dir/cf-commentaire"),
		ARTICLE_CONNEXE("articleConnexe", "articleConnexe", "vnd.android.cursor.item/cf-articleconnexe"),
		ARTICLE_CONNEXE_ID("articleConnexe/#", "articleConnexe", "vnd.android.cursor.dir/cf-articleconnexe"),
		SECTION_ARTICLE("sectionArticle", "sectionArticle", "vnd.android.cursor.item/cf-sectionarticle"),
		SECTION_ARTICLE_ID("sectionArticle/#", "sectionArticle", "vnd.android.cursor.dir/cf-sectionarticle"),
		/**
		 * Paths like this one have no table-level meaning of their own: query serves them with raw
		 * SQL, insert and bulkInsert throw for them, and update and delete change nothing and
		 * return -1.
		 */
		ARTICLE_SECTION("article/sectionArticle/section", "article", "vnd.android.cursor.item/cf-article"),
		ARTICLE_SECTION_PHOTOS("article/sectionArticle/section/photos", "article", "vnd.android.cursor.item/cf-article"),
		ARTICLE_SECTION_PHOTOS_SA("article/sectionArticle/section/photos_sa", "article", "vnd.android.cursor.item/cf-article"),
		BREAKING_NEWS("article/section/breaking_news", "article", "vnd.android.cursor.item/cf-article"),
		BREAKING_NEWS_SA("article/section/breaking_news_sa", "article", "vnd.android.cursor.item/cf-article"),
		BREAKING_NEWS_COMMUNES("article/section/breaking_news/commune", "article", "vnd.android.cursor.item/cf-article"),
		ARTICLE_ARTICLECONNEXE("articleConnexe/article", "articleConnexe", "vnd.android.cursor.dir/cf-articleconnexe"),
		COMMUNE("commune", "commune", "vnd.android.cursor.item/cf-commune"),
		COMMUNE_ID("commune/#", "commune", "vnd.android.cursor.dir/cf-commune"),
		ARTICLES_COMMUNE("commune/article", "commune", "vnd.android.cursor.dir/cf-commune"),
		ARTICLE_SEARCH("article/section", "article", "vnd.android.cursor.item/cf-article"),
		ARTICLE_A_LA_UNE("article/a_la_une", "article", "vnd.android.cursor.item/cf-article"),
		ARTICLES_UIDS("article/uids_aricles", "article", "vnd.android.cursor.item/cf-article"),
		MISE_EN_FORME("miseEnForme", "miseEnForme", "vnd.android.cursor.item/cf-miseenforme"),
		MISE_EN_FORME_ID("miseEnForme/#", "miseEnForme", "vnd.android.cursor.dir/cf-miseenforme"),
		IMAGE("image", "image", "vnd.android.cursor.item/cf-image"),
		IMAGE_ID("image/#", "image", "vnd.android.cursor.dir/cf-image"),
		IMAGE_ARTICLE("article/image", "article", "vnd.android.cursor.dir/cf-article"),
		VIDEO("video", "video", "vnd.android.cursor.item/cf-video"),
		VIDEO_ID("video/#", "video", "vnd.android.cursor.dir/cf-video"),
		PUBLIREPORTAGE("publireportage", "publireportage", "vnd.android.cursor.item/cf-publireportage"),
		PUBLIREPORTAGE_ID("publireportage/#", "publireportage", "vnd.android.cursor.dir/cf-publireportage"),
		ARTICLE_PUBLIREPORTAGE("publireportage/article/section", "publireportage", "vnd.android.cursor.item/cf-publireportage"),
		COMMUNE_PUBLIREPORTAGE("publireportage/article/commune", "publireportage", "vnd.android.cursor.item/cf-publireportage");

		private final String table;
		private final String mimeType;

		private UriType(String relativeUri, String table, String mimeType) {
			this.table = table;
			this.mimeType = mimeType;

			// The ordinal is used as the match code, so getUriType can turn a match straight back
			// into the constant by indexing the enum's constants; both sides use declaration
			// order, so reordering constants keeps them consistent.
			uriMatcher.addURI("com.renmetor.sportsauvergne.provider", relativeUri, ordinal());
		}

		String getTable() {
			return table;
		}

		String getMimeType() {
			return mimeType;
		}
	}

	/**
	 * This field must be assigned before UriType is first touched, because each UriType
	 * constructor calls addURI on it; declaring it after the enum would still work only because
	 * the enum class is initialised lazily by the static block below.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Forces the enum to initialise now, after uriMatcher exists, so every path is registered
		// before the first match; without it the matcher would stay empty until some other code
		// touched UriType.
		UriType.values();
	}

	/**
	 * Resolves a Uri to its constant or throws IllegalArgumentException, so every public entry
	 * point rejects unknown paths before it opens the database.
	 */
	private static UriType getUriType(Uri uri) {
		final int match = uriMatcher.match(uri);
		if (match < 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return UriType.class.getEnumConstants()[match];
	}

	/**
	 * Returns true without opening anything; the database is opened on demand by the first call
	 * that needs it.
	 */
	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Inner helper created afresh each time getDatabase has to (re)open the file; it only decides
	 * how the schema is created or migrated.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context, String name) {
			// Schema version 10 with the default cursor factory; raising this number makes
			// SQLiteOpenHelper call onUpgrade with the old and new version on the next open of an
			// existing file.
			super(context, name, null, 10);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d(TAG, "Creating CFProvider database");

			CFContract.Page.createTable(db);
			CFContract.Section.createTable(db);
			CFContract.Article.createTable(db);
			CFContract.Commentaire.createTable(db);
			CFContract.ArticleConnexe.createTable(db);
			CFContract.SectionArticle.createTable(db);
			CFContract.Commune.createTable(db);
			CFContract.Image.createTable(db);
			CFContract.MiseEnForme.createTable(db);
			CFContract.Video.createTable(db);
			CFContract.PubliReportage.createTable(db);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			CFContract.Page.onUpgrade(db, oldVersion, newVersion);
			CFContract.Section.onUpgrade(db, oldVersion, newVersion);
			CFContract.Article.onUpgrade(db, oldVersion, newVersion);
			CFContract.Commentaire.onUpgrade(db, oldVersion, newVersion);
			CFContract.ArticleConnexe.onUpgrade(db, oldVersion, newVersion);
			CFContract.SectionArticle.onUpgrade(db, oldVersion, newVersion);
			CFContract.Commune.onUpgrade(db, oldVersion, newVersion);
			CFContract.Image.onUpgrade(db, oldVersion, newVersion);
			CFContract.MiseEnForme.onUpgrade(db, oldVersion, newVersion);
			CFContract.Video.onUpgrade(db, oldVersion, newVersion);
			CFContract.PubliReportage.onUpgrade(db, oldVersion, newVersion);
		}
	}

	/**
	 * Synchronized so two threads opening at once do not both build a helper and replace each
	 * other's connection; a connection that has been closed is replaced by a fresh one.
	 */
	public synchronized SQLiteDatabase getDatabase(Context context) {
		if (db == null || !db.isOpen()) {
			DatabaseHelper helper = new DatabaseHelper(context, "CFProvider.db");
			// getWritableDatabase is what triggers DatabaseHelper.onCreate or onUpgrade, so the
			// schema is ready before the first statement runs; it throws if the file cannot be
			// opened.
			db = helper.getWritableDatabase();
			if (db != null) {
				// Enables the connection's own locking so the shared instance can be used from
				// several threads.
				db.setLockingEnabled(true);
			}
		}
		return db;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Throws for an unmatched Uri before any database work.
		final UriType queryType = getUriType(uri);
		final SQLiteDatabase db = getDatabase(getContext());
		Cursor cursor = null;

		switch (queryType) {
		case PAGE:
		case SECTION:
		case ARTICLE:
		case COMMENTAIRE:
		case ARTICLE_CONNEXE:
		case SECTION_ARTICLE:
		case MISE_EN_FORME:
		case IMAGE:
		case COMMUNE:
		case VIDEO:
		case PUBLIREPORTAGE:
			// Plain table paths pass the caller's projection, selection, arguments and sort order
			// straight through, with no GROUP BY or HAVING.
			cursor = db.query(queryType.getTable(), projection, selection, selectionArgs, null, null, sortOrder);

			break;

		case PAGE_ID:
		case SECTION_ID:
		case ARTICLE_ID:
		case COMMENTAIRE_ID:
		case ARTICLE_CONNEXE_ID:
		case SECTION_ARTICLE_ID:
		case IMAGE_ID:
		case MISE_EN_FORME_ID:
		case VIDEO_ID:
		case PUBLIREPORTAGE_ID:
		case COMMUNE_ID: {

			// For a path such as "article/42", segment 0 is the table name and segment 1 is the
			// numeric id "42", which the pattern "#" guarantees is made of digits.
			final String id = uri.getPathSegments().get(1);
			// The id becomes the first bind value to line up with the leading "_id = ?"; for
			// example selection "lu = ?" with args {"0"} on "article/42" runs "_id = ? AND (lu =
			// ?)" with {"42", "0"}.
			cursor = db.query(queryType.getTable(), projection, buildIdSelection(selection), prependArg(id, selectionArgs), null, null, sortOrder);

			break;
		}

		case ARTICLE_PUBLIREPORTAGE: {

			// Two placeholders: section.uid_page first, then the LIKE pattern for
			// miseEnForme.uids_sections; appendArg puts selectionArgs first and selection last, so
			// callers pass the page uid in selectionArgs and the LIKE pattern as selection. Only
			// type 4 rows joined to a publireportage row are kept, and publireportage.position is
			// returned with them.
			cursor = db.rawQuery(
					"select distinct article.uid, article." + CFContract.Article.Columns._ID +
							", article.contenu, article.titre, article.oasPage, article.nb_commentaires, " +
							"article.share_url, article.share_text, article.chapo, article.lu, article.date_publication, " +
							"article.image_url, article.code_insee_commune, article.type, miseEnForme.mise_en_forme, " +
							"article.titre as titre_article, section.titre as titre_section, page.secondaryImageName, " +
							"page.primaryImageName, section.color, section.colorTransparent, publireportage.position, " +
							"page.titre as titre_page " +
							"FROM article, sectionArticle, section, page, miseEnForme, publireportage WHERE " +
									"article.uid=sectionArticle.uid_article AND section.uid=sectionArticle.uid_section AND " +
									"section.uid_page=page.uid AND section.uid_page= ? AND section.selected= 1  " +
									"AND miseEnForme.uid_article=article.uid AND miseEnForme.uids_sections LIKE ?  " +
									"AND article.type=4  AND publireportage.uid_article=article.uid " +
									"AND article.contenu NOT LIKE '%<payant>%' " +
									"GROUP BY article.uid ORDER BY article.date_publication DESC, article.uid DESC", appendArg(selectionArgs, selection)
									);

			break;
		}

		case ARTICLE_SECTION: {

			// Same two placeholders and argument order as the publireportage case, but rows of
			// type 1 or 4 are excluded, which keeps this list apart from the rows the
			// breaking-news and publireportage cases select. Like most raw queries here, any
			// article whose contenu contains the literal text <payant> is left out.
			cursor = db.rawQuery( 
					"select distinct article.uid, article." + CFContract.Article.Columns._ID +
							", article.contenu, article.titre, article.oasPage, article.nb_commentaires, " +
							"article.share_url, article.share_text, article.chapo, article.lu, article.date_publication, " +
							"article.image_url, article.code_insee_commune, article.type, miseEnForme.mise_en_forme, " +
							"article.titre as titre_article, section.titre as titre_section, page.secondaryImageName, " +
							"page.primaryImageName, section.color, section.colorTransparent, page.titre as titre_page " +
							"FROM article, sectionArticle, section, page, miseEnForme WHERE " + 
									"article.uid=sectionArticle.uid_article AND section.uid=sectionArticle.uid_section AND " +
									"section.uid_page=page.uid AND section.uid_page= ? AND section.selected= 1  " +
									"AND miseEnForme.uid_article=article.uid AND miseEnForme.uids_sections LIKE ?  " +
									"AND article.type NOT IN(1,4)  AND article.contenu NOT LIKE '%<payant>%' " +
									"GROUP BY article.uid ORDER BY article.date_publication DESC, article.uid DESC", appendArg(selectionArgs, selection)
									);
			
			break;
		}
		
		case ARTICLE_SECTION_PHOTOS: {

			// Only one placeholder, the LIKE pattern, so selectionArgs must be null or empty: with
			// appendArg, {"x"} plus selection would give two bind values for one placeholder. No
			// section or page join is made, so no section title or colours come back.
			cursor = db.rawQuery( 
					"SELECT distinct article.uid, article." + CFContract.Article.Columns._ID +
							", article.contenu, article.titre, article.oasPage, article.nb_commentaires, " +
							"article.share_url, article.share_text, article.chapo, article.lu, article.date_publication, " +
							"article.image_url, article.code_insee_commune, article.type, miseEnForme.mise_en_forme, " +
							"article.titre as titre_article " +
							"FROM article, miseEnForme WHERE " +
							"miseEnForme.uid_article=article.uid AND miseEnForme.uids_sections LIKE ?  " +
							"AND article.type!=1 AND article.contenu NOT LIKE '%<payant>%' " +
							"GROUP BY article.uid ORDER BY article.date_publication DESC, article.uid DESC", appendArg(selectionArgs, selection)
									);
			
			break;
		}
		
		case ARTICLE_SECTION_PHOTOS_SA: {

			// The section table is joined twice: section1 is the section the article is linked to,
			// and section2 is that section's parent, which supplies the colours and, through its
			// page, the primary image. As above, the single placeholder takes the selection string
			// as the LIKE pattern.
			cursor = db.rawQuery( 
					"SELECT DISTINCT article.uid, article." + CFContract.Article.Columns._ID +
							", article.contenu, article.titre, article.oasPage, article.nb_commentaires, " +
							"article.share_url, article.share_text, article.chapo, article.lu, article.date_publication, " +
							"article.image_url, article.code_insee_commune, article.type, miseEnForme.mise_en_forme, " +
							"article.titre as titre_article, section1.titre as titre_section, section2.color, " +
							"page.primaryImageName, section2.colorTransparent " +
							"FROM article, sectionArticle, section section2, section section1, miseEnForme, page WHERE " + 
							"article.uid=sectionArticle.uid_article AND section1.uid=sectionArticle.uid_section AND " +
							"miseEnForme.uid_article=article.uid AND miseEnForme.uids_sections LIKE ?  " +
							"AND article.type!=1 AND section1.uid_section_parent=section2.uid AND " +
							"page.uid=section2.uid_page AND article.contenu NOT LIKE '%<payant>%' " +
							"GROUP BY article.uid ORDER BY article.date_publication DESC, article.uid DESC", appendArg(selectionArgs, selection)
									);
			
			break;
		}
		
		case BREAKING_NEWS: {

			// two days ago, in seconds
			final long dateSystem = (System.currentTimeMillis() - 172800000L) / 1000;

			// dateSystem is the current time minus 172800000 ms (two days), turned into seconds
			// and written into the SQL as a literal; for example at 1000000000000 ms it is
			// 999827200, so only rows with date_publication greater than that are kept. The one
			// placeholder is page.uid, taken from selectionArgs.
			cursor = db.rawQuery( 
					"select distinct article.uid, article." + CFContract.Article.Columns._ID +
							", article.contenu, article.titre, article.share_url, article.share_text, article.chapo, " +
							"article.date_publication, article.image_url, article.type, section.color, section.colorTransparent, " +
							"article.titre as titre_article, section.titre as titre_section " +
							"from article, sectionArticle, section, page where " + 
							"article.uid=sectionArticle.uid_article AND section.uid=sectionArticle.uid_section AND " +
							"article.type=1 AND page.uid=? AND section.uid_page=page.uid AND section.selected= 1  " +
							"AND date_publication>" + dateSystem + " AND article.contenu NOT LIKE '%<payant>%' " +
							"GROUP BY article.uid ORDER BY article.date_publication DESC, article.uid DESC", selectionArgs
									);

			break;
		}
		
		case BREAKING_NEWS_SA: {

			// The only bind value is selection itself, used as the LIKE pattern; selectionArgs is
			// ignored here. Unlike BREAKING_NEWS there is no two-day cutoff and no check on
			// section.selected.
			cursor = db.rawQuery( 
					"SELECT distinct article.uid, article." + CFContract.Article.Columns._ID +
							", article.titre, article.contenu, article.chapo, article.date_publication, article.image_url, " +
							"article.share_text, article.share_url, article.oasPage, article.code_insee_commune, " +
							"miseEnForme.mise_en_forme, article.type, article.titre as titre_article, " +
							"section.titre as titre_section, page.secondaryImageName, page.primaryImageName, " +
							"section.color, section.colorTransparent, page.titre as titre_page " +
							"FROM article, sectionArticle, section, page, miseEnForme WHERE " + 
									"article.uid=sectionArticle.uid_article AND section.uid=sectionArticle.uid_section AND " +
									"section.uid_page=page.uid AND miseEnForme.uid_article=article.uid AND " +
									"miseEnForme.uids_sections LIKE ?  " +
									"AND article.type=1 AND article.contenu NOT LIKE '%<payant>%' " +
									"GROUP BY article.uid ORDER BY article.date_publication DESC, article.uid DESC", new String[] {selection}
									);

			break;
		}
		
		case BREAKING_NEWS_COMMUNES: {

			// two days ago, in seconds
			final long dateSystem = (System.currentTimeMillis() - 172800000L) / 1000;
			// Same two-day cutoff as BREAKING_NEWS, but filtered by commune: the single
			// placeholder is commune.insee, taken from selectionArgs, and only articles whose
			// code_insee_commune matches it are kept.
			cursor = db.rawQuery( 
					"SELECT distinct article.uid, article." + CFContract.Article.Columns._ID +
							", article.contenu, article.titre, article.share_url, article.share_text, article.chapo, " +
							"article.date_publication, article.image_url, article.type, " +
							"article.titre as titre_article, section.titre as titre_section " +
							"FROM article, sectionArticle, section, page, commune " +
							"WHERE article.uid=sectionArticle.uid_article AND section.uid=sectionArticle.uid_section AND " +
									   "article.type=1 AND commune.insee=? AND commune.insee=article.code_insee_commune AND " +
									   "section.uid_page=page.uid AND section.selected= 1  " +
							"AND date_publication>" + dateSystem + " AND article.contenu NOT LIKE '%<payant>%' " +
							"GROUP BY article.uid ORDER BY article.date_publication DESC, article.uid DESC", selectionArgs
									);

			break;
		}
		
		case COMMUNE_PUBLIREPORTAGE: {

			// Two placeholders in order: the commune code, then the LIKE pattern, which appendArg
			// supplies from selectionArgs and selection respectively. commune.nom is returned
			// under the alias titre_section, so the same cursor columns as the section-based lists
			// are available.
			cursor = db.rawQuery( "select distinct article.uid, article." + CFContract.Article.Columns._ID +
					", article.contenu, article.titre, article.oasPage, article.nb_commentaires, " +
					"article.share_url, article.share_text, article.chapo, article.lu, article.date_publication, " +
					"article.image_url, article.code_insee_commune, article.type, miseEnForme.mise_en_forme, " +
					"article.titre as titre_article, commune.nom as titre_section, page.secondaryImageName, " +
					"page.primaryImageName, section.color, section.colorTransparent, publireportage.position, " +
					"page.titre as titre_page " +
							"FROM article, sectionArticle, section, page, commune, miseEnForme, publireportage " +
							"WHERE article.uid=sectionArticle.uid_article AND section.uid=sectionArticle.uid_section AND " +
									   "section.uid_page=page.uid AND commune.insee=article.code_insee_commune AND " +
									   "article.code_insee_commune=? AND article.type=4 AND " +
									   "miseEnForme.uid_article=article.uid AND miseEnForme.uids_sections LIKE ?  " +
									   "AND publireportage.uid_article=article.uid AND article.contenu NOT LIKE '%<payant>%' " +
									   "GROUP BY article.uid ORDER BY article.date_publication DESC, article.uid DESC", appendArg(selectionArgs, selection)
									);

			break;
		}

		case ARTICLES_COMMUNE: {

			// Same bindings and commune title alias as the commune publireportage case, but rows
			// of type 1 or 4 are excluded instead of type 4 being required.
			cursor = db.rawQuery( "select distinct article.uid, article." + CFContract.Article.Columns._ID +
					", article.contenu, article.titre, article.oasPage, article.nb_commentaires, " +
					"article.share_url, article.share_text, article.chapo, article.lu, article.date_publication, " +
					"article.image_url, article.code_insee_commune, article.type, miseEnForme.mise_en_forme, " +
					"article.titre as titre_article, commune.nom as titre_section, page.secondaryImageName, " +
					"page.primaryImageName, section.color, section.colorTransparent, page.titre as titre_page " +
							"FROM article, sectionArticle, section, page, commune, miseEnForme " +
							"WHERE article.uid=sectionArticle.uid_article AND section.uid=sectionArticle.uid_section AND " +
									   "section.uid_page=page.uid AND commune.insee=article.code_insee_commune AND " +
									   "article.code_insee_commune=? AND article.type NOT IN(1,4)  AND " +
									   "miseEnForme.uid_article=article.uid AND miseEnForme.uids_sections LIKE ?  " +
									   "AND article.contenu NOT LIKE '%<payant>%' " +
									   "GROUP BY article.uid ORDER BY article.date_publication DESC, article.uid DESC", appendArg(selectionArgs, selection)
									);

			break;
		}
		
		case ARTICLE_ARTICLECONNEXE:{
			
			// The article table is joined to itself: art is the article whose uid is bound from
			// selectionArgs, and artConnexe holds each article linked to it through
			// articleConnexe. Linked rows are returned even when their contenu is marked <payant>.
			cursor = db.rawQuery("SELECT artConnexe.uid, artConnexe.titre, artConnexe.contenu, artConnexe.image_url, artConnexe.date_publication, artConnexe.chapo FROM article as art, " +
					"article as artConnexe, articleConnexe WHERE art.uid=? AND art.uid=articleConnexe.uid_article AND artConnexe.uid=articleConnexe.uid_article_connexe " +
								"ORDER BY artConnexe.date_publication DESC, artConnexe.uid DESC", selectionArgs);
			
			break;
		}
		
		case ARTICLE_SEARCH: {

			// selection is inserted as the text of the IN list, so callers pass uids such as
			// "12,34" there, and selectionArgs binds any placeholder that text contains. Ordering
			// has no uid tie-breaker, and no section or page columns are returned.
			cursor = db.rawQuery( 
					"select distinct article.uid, article." + CFContract.Article.Columns._ID +
					", article.contenu, article.titre, article.oasPage, article.nb_commentaires, " +
					"article.share_url, article.share_text, article.chapo, article.lu, article.date_publication, " +
					"article.image_url, article.code_insee_commune, article.type, article.titre as titre_article " +
							"from article, miseEnForme where " + 
									  "article.uid IN(" + selection + ") AND miseEnForme.uid_article=article.uid AND " +
									  "article.contenu NOT LIKE '%<payant>%' " +
									  "GROUP BY article.uid ORDER BY article.date_publication DESC", selectionArgs
					);

			break;
		}

		case ARTICLE_A_LA_UNE: {			

			// The page is fixed to uid 1 in the SQL, and the one placeholder takes selection as
			// the LIKE pattern. There is no GROUP BY, so DISTINCT alone removes duplicates: an
			// article linked to two sections with different titles comes back once per section.
			cursor = db.rawQuery( 
					"SELECT distinct article.uid, article." + CFContract.Article.Columns._ID +
							", article.contenu, article.share_url, article.titre, article.share_text, article.chapo, " +
							"article.date_publication, article.image_url, article.code_insee_commune, article.oasPage, " +
							"miseEnForme.mise_en_forme, article.type, article.titre as titre_article, " +
							"section.titre as titre_section, page.secondaryImageName, page.primaryImageName, " +
							"section.color, section.colorTransparent, page.titre as titre_page " +
							"FROM article, sectionArticle, section, page, miseEnForme WHERE " + 
									"article.uid=sectionArticle.uid_article AND section.uid=sectionArticle.uid_section AND " +
									"section.uid_page=page.uid AND page.uid=1 AND miseEnForme.uid_article=article.uid AND " +
									"miseEnForme.uids_sections LIKE ?  " +
									"AND article.type NOT IN(1,4)  AND article.contenu NOT LIKE '%<payant>%' " +
									"ORDER BY article.date_publication DESC, article.uid DESC", 
									appendArg(selectionArgs, selection)
									);

			break;
		}
		
		case ARTICLES_UIDS: {

			// As in ARTICLE_SEARCH, selection is the text of the IN list, but here only articles
			// in a selected section are returned, grouped to one row per uid, with section and
			// page display columns added.
			cursor = db.rawQuery( 
					"select article.uid, article." + CFContract.Article.Columns._ID +
							", article.contenu, article.share_url, article.share_text, article.titre, article.chapo, " +
							"article.date_publication, article.image_url, article.code_insee_commune, article.oasPage, " +
							"miseEnForme.mise_en_forme, article.type, article.titre as titre_article, " +
							"section.titre as titre_section, page.secondaryImageName, page.primaryImageName, " +
							"section.color, section.colorTransparent, page.titre as titre_page " +
							"from article, sectionArticle, section, page, miseEnForme where " + 
									  "article.uid=sectionArticle.uid_article AND section.uid=sectionArticle.uid_section AND " +
									  "article.uid IN( " + selection + ")  AND miseEnForme.uid_article=article.uid AND " +
									  "section.selected=1  AND page.uid=section.uid_page AND " +
									  "article.contenu NOT LIKE '%<payant>%' " +
									  "GROUP BY article.uid ORDER BY article.date_publication DESC, article.uid DESC", selectionArgs
					);

			break;
		}
		
		case IMAGE_ARTICLE: {			

			// SELECT * returns the columns of both article and image for the article uid bound
			// from selectionArgs; grouping on index_image keeps one row per image index, in
			// ascending index order.
			cursor = db.rawQuery( 
					"SELECT * FROM article, image WHERE " + 
							"article.uid=? AND article.uid=image.uid_article " +
							"GROUP BY image.index_image " +
							"ORDER BY image.index_image", selectionArgs
									);

			break;
		}

		// Matched paths with no case here return a null cursor.
		default:
			break;
		}

		// Registers the cursor for change notifications on the queried Uri, so notifyChange from
		// the write methods lets observers requery; a null cursor from an unhandled path is
		// returned as is.
		if (cursor != null && !isTemporary() && !cursor.isClosed()) {
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	/**
	 * Builds "_id = ?" and, when a caller selection exists, ANDs it in parentheses so its own OR
	 * terms cannot escape the id test; a null selection yields just "_id = ?".
	 */
	private String buildIdSelection(String selection) {
		StringBuilder result = new StringBuilder(256);

		result.append("_id");
		result.append(" = ?");
		if (selection != null) {
			result.append(" AND (");
			result.append(selection);
			result.append(')');
		}

		return result.toString();
	}

	/**
	 * Returns a new array with arg at index 0 to match the leading id placeholder; for example "7"
	 * and {"a", "b"} give {"7", "a", "b"}, and a null args gives {"7"}.
	 */
	private String[] prependArg(String arg, String[] args) {
		String[] result;
		if (args == null) {
			result = new String[] {arg};
		} else {
			final int argsLength = args.length;
			result = new String[argsLength + 1];
			result[0] = arg;
			System.arraycopy(args, 0, result, 1, argsLength);
		}

		return result;
	}

	/**
	 * Mirror of prependArg with arg placed last; for example {"3"} and "%x%" give {"3", "%x%"},
	 * and null args gives just {"%x%"}, which is how single-placeholder queries get their only
	 * value.
	 */
	private String[] appendArg(String[] args, String arg) {
		if (args == null) {
			return new String[] {arg};
		}
		final String[] result = new String[args.length + 1];
		System.arraycopy(args, 0, result, 0, args.length);
		result[args.length] = arg;
		return result;
	}

	@Override
	public String getType(Uri uri) {
		// Throws IllegalArgumentException for an unmatched Uri rather than returning null.
		return getUriType(uri).getMimeType();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final UriType insertType = getUriType(uri);
		final SQLiteDatabase db = getDatabase(getContext());
		Uri result = null;

		// Only the eleven plain table paths accept inserts; id paths and composite paths throw.
		switch (insertType) {
		case PAGE:
		case SECTION:
		case ARTICLE:
		case COMMENTAIRE:
		case MISE_EN_FORME:
		case ARTICLE_CONNEXE:
		case SECTION_ARTICLE:
		case IMAGE:
		case COMMUNE:
		case VIDEO:
		case PUBLIREPORTAGE: {

			final long id = db.insert(insertType.getTable(), null, values);
			// SQLiteDatabase.insert returns -1 when the row could not be written, which becomes a
			// null result; otherwise the new row id is appended, for example "…/article" with id 5
			// gives "…/article/5".
			result = (id == -1) ? null : ContentUris.withAppendedId(uri, id);

			// Observers are notified even when the insert returned -1.
			getContext().getContentResolver().notifyChange(uri, null);

			break;
		}

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return result;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {

		// Operations in the batch call back into this provider's insert, update and delete, which
		// reach the same open connection through getDatabase, so their writes join this
		// transaction.
		final SQLiteDatabase db = getDatabase(getContext());
		db.beginTransaction();

		ContentProviderResult[] results=null;
		try {
			final int numOperations = operations.size();
			results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				// Passing results and the index lets an operation read values produced by earlier
				// operations in the same batch.
				results[i] = operations.get(i).apply(this, results, i);
			}
			// Marked successful only after every operation returned; if any throws, endTransaction
			// in the finally block rolls the whole batch back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Any failure, OperationApplicationException included, rolls everything back and is
			// thrown on to the caller. Notifications already sent by the individual operations are
			// not withdrawn.
			throw e;
		}finally {
			db.endTransaction();
		}
		return results;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] bulkValues) {

		// Resolved before the transaction begins, so an unknown Uri throws without starting one.
		final UriType bulkInsertType = getUriType(uri);

		final Context context = getContext();
		final SQLiteDatabase db = getDatabase(context);
		db.beginTransaction();
		int result = 0;

		try {

			switch (bulkInsertType) {
			case PAGE:{

				// The insert statement is compiled once and reused for every row, which is what
				// makes this path faster than repeated insert calls.
				final SQLiteStatement statement = db.compileStatement(CFContract.Page.getInsertSql());
				for (ContentValues values : bulkValues) {
					CFContract.Page.bindValues(statement, values);
					statement.execute();
					// Clearing bindings resets every parameter to null, so a column missing from
					// the next row's values is not filled with the previous row's value.
					statement.clearBindings();
				}

				statement.close();
				// Marked successful only after all rows executed; an exception from execute skips
				// this, and the finally block rolls back every row of the call.
				db.setTransactionSuccessful();

				// The count is the number of rows supplied, not a count reported by SQLite; an
				// empty array commits nothing and returns 0.
				result = bulkValues.length;

				break;
			}

			case SECTION:{

				final SQLiteStatement statement = db.compileStatement(CFContract.Section.getInsertSql());
				for (ContentValues values : bulkValues) {
					CFContract.Section.bindValues(statement, values);
					statement.execute();
					statement.clearBindings();
				}

				statement.close();
				db.setTransactionSuccessful();

				result = bulkValues.length;

				break;
			}

			case ARTICLE:{

				final SQLiteStatement statement = db.compileStatement(CFContract.Article.getInsertSql());
				for (ContentValues values : bulkValues) {
					CFContract.Article.bindValues(statement, values);
					statement.execute();
					statement.clearBindings();
				}

				statement.close();
				db.setTransactionSuccessful();

				result = bulkValues.length;

				break;
			}

			case COMMENTAIRE:{

				final SQLiteStatement statement = db.compileStatement(CFContract.Commentaire.getInsertSql());
				for (ContentValues values : bulkValues) {
					CFContract.Commentaire.bindValues(statement, values);
					statement.execute();
					statement.clearBindings();
				}

				statement.close();
				db.setTransactionSuccessful();

				result = bulkValues.length;

				break;
			}

			case ARTICLE_CONNEXE:{

				final SQLiteStatement statement = db.compileStatement(CFContract.ArticleConnexe.getInsertSql());
				for (ContentValues values : bulkValues) {
					CFContract.ArticleConnexe.bindValues(statement, values);
					statement.execute();
					statement.clearBindings();
				}

				statement.close();
				db.setTransactionSuccessful();

				result = bulkValues.length;

				break;
			}

			case SECTION_ARTICLE:{

				final SQLiteStatement statement = db.compileStatement(CFContract.SectionArticle.getInsertSql());
				for (ContentValues values : bulkValues) {
					CFContract.SectionArticle.bindValues(statement, values);
					statement.execute();
					statement.clearBindings();
				}

				statement.close();
				db.setTransactionSuccessful();

				result = bulkValues.length;

				break;
			}

			case MISE_EN_FORME:{

				final SQLiteStatement statement = db.compileStatement(CFContract.MiseEnForme.getInsertSql());
				for (ContentValues values : bulkValues) {
					CFContract.MiseEnForme.bindValues(statement, values);
					statement.execute();
					statement.clearBindings();
				}

				statement.close();
				db.setTransactionSuccessful();

				result = bulkValues.length;

				break;
			}

			case IMAGE:{

				final SQLiteStatement statement = db.compileStatement(CFContract.Image.getInsertSql());
				for (ContentValues values : bulkValues) {
					CFContract.Image.bindValues(statement, values);
					statement.execute();
					statement.clearBindings();
				}

				statement.close();
				db.setTransactionSuccessful();

				result = bulkValues.length;

				break;
			}

			case COMMUNE:{

				final SQLiteStatement statement = db.compileStatement(CFContract.Commune.getInsertSql());
				for (ContentValues values : bulkValues) {
					CFContract.Commune.bindValues(statement, values);
					statement.execute();
					statement.clearBindings();
				}

				statement.close();
				db.setTransactionSuccessful();

				result = bulkValues.length;

				break;
			}

			case VIDEO:{

				final SQLiteStatement statement = db.compileStatement(CFContract.Video.getInsertSql());
				for (ContentValues values : bulkValues) {
					CFContract.Video.bindValues(statement, values);
					statement.execute();
					statement.clearBindings();
				}

				statement.close();
				db.setTransactionSuccessful();

				result = bulkValues.length;

				break;
			}

			case PUBLIREPORTAGE:{

				final SQLiteStatement statement = db.compileStatement(CFContract.PubliReportage.getInsertSql());
				for (ContentValues values : bulkValues) {
					CFContract.PubliReportage.bindValues(statement, values);
					statement.execute();
					statement.clearBindings();
				}

				statement.close();
				db.setTransactionSuccessful();

				result = bulkValues.length;

				break;
			}

			default:
				// Thrown inside the try, so the finally block still ends the transaction, rolling
				// it back.
				throw new IllegalArgumentException("Unknown URI " + uri);
			}

		} finally {
			// Commits if setTransactionSuccessful was reached, otherwise rolls back.
			db.endTransaction();
		}

		// Notification runs only after the transaction has ended, so observers that requery see
		// the committed rows.
		if (context != null && context.getContentResolver() != null) {
			context.getContentResolver().notifyChange(uri, null);
		}

		return result;
	}

	@Override
	public int update(Uri uri, ContentValues updatedValues, String selection,
			String[] selectionArgs) {

		final UriType updateType = getUriType(uri);
		final SQLiteDatabase db = getDatabase(getContext());
		int result = -1;

		switch (updateType) {
		case PAGE:
		case SECTION:
		case ARTICLE:
		case COMMENTAIRE:
		case ARTICLE_CONNEXE:
		case SECTION_ARTICLE:
		case MISE_EN_FORME:
		case IMAGE:
		case COMMUNE:
		case VIDEO:
		case PUBLIREPORTAGE:
			
			// Updates by the caller's selection as given.
			result = db.update(updateType.getTable(), updatedValues, selection, selectionArgs);
			
			// When no row matched, the same values are inserted as a new row, so update works as
			// an upsert; the returned count stays 0 in that case even though a row was written.
			if(result == 0){
				
				db.insert(updateType.getTable(), null, updatedValues);
			}

			break;

		case PAGE_ID:
		case SECTION_ID:
		case ARTICLE_ID:
		case COMMENTAIRE_ID:
		case ARTICLE_CONNEXE_ID:
		case SECTION_ARTICLE_ID:
		case IMAGE_ID:
		case MISE_EN_FORME_ID:
		case VIDEO_ID:
		case PUBLIREPORTAGE_ID:
		case COMMUNE_ID:
			// The id path segment is bound as the first argument, exactly as in query's id case,
			// and the same insert-when-none-matched step follows.
			final String id_string = uri.getPathSegments().get(1);
			result = db.update(updateType.getTable(), updatedValues,
					buildIdSelection(selection),
					prependArg(id_string, selectionArgs));
			
			if(result == 0){
				
				db.insert(updateType.getTable(), null, updatedValues);
			}

			break;

		default:
			// Composite paths change nothing and keep the result at -1.
			break;
		}

		// Observers are notified whether or not any row changed, including the -1 case.
		getContext().getContentResolver().notifyChange(uri, null);

		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		final UriType deleteType = getUriType(uri);
		final SQLiteDatabase db = getDatabase(getContext());
		int result = -1;

		switch (deleteType) {

		case PAGE_ID:
		case SECTION_ID:
		case ARTICLE_ID:
		case COMMENTAIRE_ID:
		case ARTICLE_CONNEXE_ID:
		case SECTION_ARTICLE_ID:
		case IMAGE_ID:
		case MISE_EN_FORME_ID:
		case VIDEO_ID:
		case PUBLIREPORTAGE_ID: {

			// Deletes the row with this _id, further narrowed by any caller selection, using the
			// same argument order as query.
			final String id = uri.getPathSegments().get(1);
			result = db.delete(deleteType.getTable(), buildIdSelection(selection), prependArg(id, selectionArgs));
			break;
		}

		case PAGE:
		case SECTION:
		case ARTICLE:
		case COMMENTAIRE:
		case ARTICLE_CONNEXE:
		case SECTION_ARTICLE:
		case MISE_EN_FORME:
		case IMAGE:
		case COMMUNE:
		case VIDEO:
		case PUBLIREPORTAGE:
			// With a null selection SQLiteDatabase.delete removes every row of the table and
			// returns the count.
			result = db.delete(deleteType.getTable(), selection, selectionArgs);
			break;

		default:
			// Paths not listed above reach here: nothing is deleted and -1 is returned, yet
			// observers are still notified below.
			break;
		}

		// Notification is guarded against a missing context or resolver, unlike in query, insert
		// and update.
		if (getContext() != null && getContext().getContentResolver() != null) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return result;
	}

}
