/*
 * Base for network jobs that fetch data through ApiManager and turn the answer into
 * ContentProviderOperation objects. A subclass implements runQuery; onRun calls it, turns an
 * Exception into an Error carrying the construction message, and posts an EventQueryFinished
 * either way. The protected helpers only append operations to a caller-owned list; the subclass
 * applies that list in one batch. Each job requires network.
 */
package com.renmetor.flux.rest.queries;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.renmetor.flux.decorator.ArticleDecorator;
import com.renmetor.flux.model.Article;
import com.renmetor.flux.model.Image;
import com.renmetor.flux.model.MiseEnForme;
import com.renmetor.flux.model.PubliReportage;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.rest.ApiHelper;
import com.renmetor.flux.rest.api.ApiManager;
import com.renmetor.flux.rest.events.EventQueryFinished;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.flux.rest.model.Error;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.ArrayList;

public abstract class AbstractQuery extends Job {

	/** Tag for logging. */
	private static final String tag = AbstractQuery.class.getSimpleName();

	/**
	 * Values go straight into the job queue's Params, which runs higher values first: HIGH 1000,
	 * MID 500, LOW 0.
	 */
	public enum Priority {

		LOW(0),

		MID(500),

		HIGH(1000);

		private final int value;

		private Priority(final int _value) {
			value = _value;
		}

	}

	/**
	 * Text copied into both description and message of the Error when runQuery throws.
	 */
	private final String errorMessage;
	
	protected AbstractQuery(final Priority _priority, final String _errorMessage) {
		super(new Params(_priority.value).requireNetwork());
		errorMessage = _errorMessage;
	}

	// {@inheritDoc}
	@Override
	public void onAdded() {

	}

	/**
	 * Does the network call and the storage; the returned int becomes resultCount, and any
	 * Exception thrown marks the run as failed.
	 */
	protected abstract int runQuery(ApiManager _apiManager);

	// {@inheritDoc}
	@Override
	public void onRun() throws Throwable {
		Error error = null;
		int resultCount = 0;
		boolean success = false;
		try {
			// success is set only after runQuery returns, so an Exception leaves it false and
			// resultCount at 0.
			resultCount = runQuery(getApiManager());
			success = true;
		}
		catch (final Exception e) {
			error = new Error();
			error.description = errorMessage;
			error.message = errorMessage;
		}
		// Posted whether runQuery succeeded or threw an Exception.
		EventsManager.post(new EventQueryFinished(this, success, error, resultCount));
	}

	// {@inheritDoc}
	@Override
	protected void onCancel() {
	}

	// {@inheritDoc}
	@Override
	protected boolean shouldReRunOnThrowable( final Throwable _throwable) {
		// Throwables that escape onRun, which catches Exceptions itself, never trigger a retry.
		return false;
	}

	/**
	 * onRun passes this shared ApiHelper manager to runQuery unless a subclass overrides the
	 * method.
	 */
	protected ApiManager getApiManager() {
		return ApiHelper.getInstance().apiManager;
	}

	/**
	 * Queues operations for one PubliReportage keyed by position and article uid; a null entry or
	 * a null article queues nothing.
	 */
	protected void addReportageOperations (PubliReportage _publiReportage, ArrayList<ContentProviderOperation> operations, ContentResolver _contentResolver)  {

		/* if _publiReportage null return */
		if ((_publiReportage == null) || (_publiReportage.article == null))
			return;

		/* add article */
		final ContentValues _values = new ArticleDecorator(_publiReportage.article).toContentValues();

		Uri withReportage = CFContract.PubliReportage.contentUri;

		// PubliReportage need 2 params here uid_article and position
		String[] whereArticle = {Integer.toString(_publiReportage.position), Long.toString(_publiReportage.article.uid)};

		final ContentValues valuesReportage = new ContentValues();

		valuesReportage.put("position", _publiReportage.position);
		valuesReportage.put("date_expiration", _publiReportage.dateExpiration);
		valuesReportage.put("uid_article", _publiReportage.article.uid);

		// dateExpiration is compared in seconds: with now at 2000 s, 1999 counts as expired and
		// 2000 does not.
		if (_publiReportage.dateExpiration < (System.currentTimeMillis() / 1000) )  {
			// When expired, the reportage row, then the article's section links, then the article
			// row itself are deleted, in that order within the batch.
			operations.add(ContentProviderOperation.newDelete(withReportage)
					.withSelection("position =? AND uid_article =?", whereArticle)
					.withYieldAllowed(false).build());

			// Article clean
			Uri article = CFContract.Article.contentUri;
			Uri sectionArticle = CFContract.SectionArticle.contentUri;

			String [] whereSectionArticle = {Long.toString(_publiReportage.article.uid)};

			operations.add(ContentProviderOperation.newDelete(sectionArticle)
					.withSelection("uid_article=?", whereSectionArticle)
					.withYieldAllowed(false).build());

			operations.add(ContentProviderOperation.newDelete(article)
					.withSelection("uid=?", whereSectionArticle)
					.withYieldAllowed(false).build());

		}
		else {
			// This branch only adds updates; CFProvider.update inserts the rows that no update
			// matches.
			addArticleUpdate(_values, operations);
			// A live entry refreshes the article, its section links, mise en forme and images
			// before its reportage row is updated on the same position and uid.
			addSectionArticles(_publiReportage.article, operations, _contentResolver);
			addMiseEnFormeOperations(_publiReportage.article, operations);
			addImageOperations(_publiReportage.article, operations);

			String [] oldWhereReportage = {Integer.toString(_publiReportage.position), Long.toString(_publiReportage.article.uid)};

			operations.add(ContentProviderOperation.newUpdate(withReportage)
					.withValues(valuesReportage)
					.withSelection("position =? AND uid_article =?", oldWhereReportage)
					.withYieldAllowed(false).build());
		}

	}

	/**
	 * Queues one update of the article row whose uid equals the uid in _values; a missing uid
	 * becomes the string "null".
	 */
	protected void addArticleUpdate(ContentValues _values, ArrayList<ContentProviderOperation> _operations) {
		final Uri withArticle = CFContract.Article.contentUri;
		final String[] where = { String.valueOf(_values.get("uid")) };

		_operations.add(ContentProviderOperation.newUpdate(withArticle).withValues(_values).withSelection("uid=?", where)
				.withYieldAllowed(false).build());

	}

	protected void addSectionArticles(final Article _article, final ArrayList<ContentProviderOperation> _operations,
									  final ContentResolver _contentResolver) {

		final Uri withSectionArticle = CFContract.SectionArticle.contentUri;

		final String[] projection = null;
		final String uidArticle = String.valueOf(_article.uid);

		// An empty uidsSections queues nothing. Each section is checked separately against the
		// stored links, and the lookup sees only data stored before this batch.
		for (final long uidSection : _article.uidsSections) {
			final ContentValues values = new ContentValues();
			values.put("uid_article", uidArticle);
			values.put("uid_section", uidSection);

			final String selection = "uid_article=? AND uid_section=?";
			final String[] where = { uidArticle, String.valueOf(uidSection) };

			final Cursor _cursor = _contentResolver.query(withSectionArticle, projection, selection, where, null);

			if (_cursor != null) {
				// An update is queued only when no link exists yet; an existing link or a null
				// cursor queues nothing, and no stale link is removed.
				if (!_cursor.moveToFirst()) {
					_operations.add(ContentProviderOperation.newUpdate(withSectionArticle).withValues(values)
							.withSelection(selection, where)
							.withYieldAllowed(false).build());

				}

				_cursor.close();
			}
		}
	}

	protected void addMiseEnFormeOperations(final Article _article, final ArrayList<ContentProviderOperation> _operations) {

		final Uri withMiseEnForme = CFContract.MiseEnForme.contentUri;

		for (final MiseEnForme miseEnForme : _article.miseEnForme) {
			// Dash-separated sections become comma-separated, e.g. "12-34" gives "12,34", and this
			// form is both stored and matched.
			final String uidsSections = miseEnForme.sections.replace("-", ",");

			final ContentValues values = new ContentValues();
			values.put("mise_en_forme", miseEnForme.miseEnForme);
			values.put("uid_article", miseEnForme.uidArticle);
			values.put("uids_sections", uidsSections);
			// LIKE gets the value with no wildcard added, so it matches the whole stored sections
			// string.
			final String selection = "uid_article=? AND uids_sections LIKE ?";
			final String[] selectionArgs = {Long.toString(miseEnForme.uidArticle), uidsSections};

			// MISE A JOUR MISE EN FORME
			_operations.add(ContentProviderOperation.newUpdate(withMiseEnForme).withValues(values)
					.withSelection(selection, selectionArgs)
					.withYieldAllowed(false).build());
		}

	}

	/**
	 * Queues one update per image, matched on article uid, index, url and legende together.
	 */
	protected void addImageOperations(final Article article, final ArrayList<ContentProviderOperation> _operations) {

		final Uri withImage = CFContract.Image.contentUri;

		for (final Image image : article.images) {
			final ContentValues values = new ContentValues();
			values.put("index_image", image.index);
			values.put("legende", image.legende);
			values.put("url", image.url);
			values.put("uid_article", article.uid);

			final String selection = "uid_article=? AND index_image=? AND url LIKE ? AND legende LIKE ?";
			final String[] selectionArgs = { Long.toString(article.uid), Integer.toString(image.index), image.url, image.legende };

			// Only these image operations allow a yield point; every other operation built in this
			// class passes false.
			_operations.add(ContentProviderOperation.newUpdate(withImage).withValues(values)
					.withSelection(selection, selectionArgs)
					.withYieldAllowed(true).build());
		}

	}

}
