/*
 * Job that fetches one article by uid and section uids and queues updates for it, its section
 * links and images, plus its articlesConnexes entries and their links, all applied in one provider
 * batch. runQuery builds the whole operation list first, asking the resolver whether each connexe
 * row exists to choose insert or update, then applies the list once. equals, hashCode and
 * compareTo key on uid and uidsSections.
 */
package com.renmetor.flux.rest.queries;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.decorator.ArticleDecorator;
import com.renmetor.flux.model.Article;
import com.renmetor.flux.model.Articles;
import com.renmetor.flux.model.ArticlesConnexe;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.rest.api.ApiManager;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

public class QueryGetArticle extends AbstractQuery implements Comparable {

	/**
	 * Casts the argument, so comparing with any other type throws ClassCastException.
	 */
	public int compareTo(Object _another) {
		return compareArticle((QueryGetArticle)_another);
	}

	/** Tag for logging. */
	private static final String tag = QueryGetArticle.class.getSimpleName();

		/**
		 * uid and uidsSections identify the request; oasPage is filled from the response during
		 * runQuery.
		 */
		public final long uid;
		public String uidsSections;
		public String oasPage;

	public QueryGetArticle(final long _uid, final String _uidsSections, final String _errorMessage) {
		super(Priority.MID, _errorMessage);
		uid = _uid;
		uidsSections = _uidsSections;
	}

	// {@inheritDoc}
	@Override
	protected int runQuery(final ApiManager _apiManager) {

		// With no application instance nothing is fetched or stored, yet runQuery still returns 1.
		final CFApplication app = CFApplication.getInstance();
		final ArrayList<ContentProviderOperation> _operations = new ArrayList<ContentProviderOperation>();

		if (app != null) {
			final ContentResolver _contentResolver = app.getApplicationContext().getContentResolver();
			Response<Articles> _response = null;

			final String uidsEmpty = "";
			// uidsSections must be non-null here, because equals is called on it.
			String uidFinal = uidsSections;

			// an empty section list is sent as no parameter
			if (uidFinal.equals(uidsEmpty))
				uidFinal = null;

			try {
				_response = _apiManager.getArticle(uid, uidFinal).execute();
			} catch (IOException e) {
				// a network failure is the query's failure, not an empty answer
				throw new IllegalStateException(e);
			}

			if (_response != null) {
				// For a non-2xx response body() is null, so the next line throws and onRun reports
				// failure.
				final Articles _articles = _response.body();

				oasPage = _articles.oasPage;

				// Per article, operations are queued in this order: article, section links,
				// images, connexe links, connexe articles; no mise-en-forme rows are written here.
				for (Article _article : _articles.articles) {

					/* add article */
					addArticleUpdate(new ArticleDecorator(_article).toContentValues(), _operations);

					/* add section-article */
					addSectionArticles(_article, _operations, _contentResolver);

					/* add images */
					addImageOperations(_article, _operations);

					/* save articles connexes article.id --- articleConnexe.id*/
					saveConnexeArticleLinks(_article, _contentResolver, _operations);
					/* save articles connexes */
					saveConnexeArticles(_article, _contentResolver, _operations);

				}

				/* insert all */
				try {
					_contentResolver.applyBatch("com.renmetor.sportsauvergne.provider", _operations);
				} catch (final Exception e) {
					// A batch failure is only logged; runQuery still returns 1 and the event
					// reports success.
					Log.e(tag, "Erreur : " + e.getMessage());
				}
			}

		}

		return 1;
	}

	@Override
	public boolean equals(Object _o) {
		if (this == _o)
			return true;
		if ((_o == null) || (getClass() != _o.getClass()))
			return false;
		final QueryGetArticle _that = (QueryGetArticle) _o;
		if (uid != _that.uid)
			return false;
		// Null-safe: two null uidsSections are equal, while null and non-null are not.
		return  !((uidsSections != null) ? !uidsSections.equals(_that.uidsSections) : _that.uidsSections != null);
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit uid into 32 bits: uid 5 gives 5, then 31*5 plus the sections hash, or
		// 155 when sections is null.
		int _result = (int) (uid ^ (uid >>> 32));
		_result = (31 * _result) + ((uidsSections != null) ? uidsSections.hashCode() : 0);
		return _result;
	}

	/**
	 * Orders by uid, then by uidsSections string order; the tie-break needs non-null sections.
	 */
	public int compareArticle(final QueryGetArticle _that) {
		int _result = ((Long) uid).compareTo(_that.uid);
		if (_result == 0)
			_result = uidsSections.compareTo(_that.uidsSections);
		return _result;
	}

	/* CONNEXE */

	private void saveConnexeArticles(Article article, ContentResolver _contentResolver, ArrayList<ContentProviderOperation> _operations) {
		// Each connexe entry becomes an Article row holding only uid, titre, chapo and image_url:
		// inserted when no row has that uid, otherwise updated with those four values.
		for (final ArticlesConnexe articlesConnexe : article.articlesConnexes) {
			final ContentValues _values = new ContentValues();
			_values.put("uid", articlesConnexe.uid);
			_values.put("titre", articlesConnexe.titre);
			_values.put("chapo", articlesConnexe.chapo);
			_values.put("image_url", articlesConnexe.imageURL);

			final String selection = "uid=?";
			final String[] where = { String.valueOf(articlesConnexe.uid) };

			// Existence is checked against stored data, not the queued batch, so a uid repeated in
			// one response gets an insert each time; a null cursor queues nothing.
			final Cursor _cursor = _contentResolver.query(CFContract.Article.contentUri, null, selection, where, null);

			if (_cursor != null) {
				if (!_cursor.moveToFirst()) {
					// Le curseur n'a pas trouvé d'élément correspondant, on l'insert.
					_operations.add(ContentProviderOperation.newInsert(CFContract.Article.contentUri).withValues(_values)
							.build());
				}
				else {
					_operations.add(ContentProviderOperation.newUpdate(CFContract.Article.contentUri).withValues(_values)
							.withSelection(selection, where)
							.build());
				}

				_cursor.close();
			}
		}
	}

	/**
	 * Records one uid_article to uid_article_connexe link per connexe entry, choosing insert or
	 * update by the same lookup rule as saveConnexeArticles.
	 */
	private void saveConnexeArticleLinks(final Article _article, final ContentResolver _contentResolver, final ArrayList<ContentProviderOperation> _operations) {

		final String uidArticle = String.valueOf(_article.uid);

		for (final ArticlesConnexe articlesConnexe : _article.articlesConnexes) {
			final Uri uri = CFContract.ArticleConnexe.contentUri;

			final String uidArticleConnexe = Long.toString(articlesConnexe.uid);
			final ContentValues values = new ContentValues();
			values.put("uid_article", uidArticle);
			values.put("uid_article_connexe", uidArticleConnexe);

			final String selection = "uid_article=? AND uid_article_connexe=?";
			final String[] where = { uidArticle, uidArticleConnexe };

			final Cursor _cursor = _contentResolver.query(uri, null, selection, where, null);

			if (_cursor != null) {
				if (!_cursor.moveToFirst()) {
					// Le curseur n'a pas trouvé d'élément correspondant, on l'insert.
					_operations.add(ContentProviderOperation.newInsert(uri).withValues(values)
							.build());
				}
				else {
					_operations.add(ContentProviderOperation.newUpdate(uri).withValues(values)
							.withSelection(selection, where)
							.build());

				}

				_cursor.close();
			}
		}
	}
}
