/*
 * Job that runs a paged article search, keeps the returned articles for getArticles, and stores
 * each hit with its section links, mise-en-forme rows and images in one provider batch. runQuery
 * returns the number of hits, which onRun reports as resultCount. compareSearch orders queries by
 * uidPage, uidsSections, limit, offset, then search.
 */
package com.renmetor.flux.rest.queries;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.util.Log;

import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.decorator.ArticleDecorator;
import com.renmetor.flux.model.Article;
import com.renmetor.flux.model.Articles;
import com.renmetor.flux.rest.api.ApiManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class QueryGetArticleSearch  extends AbstractQuery implements Comparable {

	/** Tag for logging. */
	private static final String tag = QueryGetArticleSearch.class.getSimpleName();

	/**
	 * Starts empty and is replaced by the response's list, so before a run, or with no application
	 * instance, getArticles returns an empty list.
	 */
	private List<Article> articles = new ArrayList<Article>();
	public final String search;
	public final String uidPage;
	public final String uidsSections;

	public final int limit;
	public final int offset;

	public QueryGetArticleSearch(final String _search, final String _uidPage, final String _uidsSections, final int _limit, final int _offset, final String _errorMessage) {
		super(Priority.MID, _errorMessage);
		search = _search;
		uidPage = _uidPage;
		limit = _limit;
		offset = _offset;
		uidsSections = _uidsSections;
	}

	// {@inheritDoc}
	@Override
	protected int runQuery(final ApiManager _apiManager) {

		final CFApplication app = CFApplication.getInstance();
		final ArrayList<ContentProviderOperation> _operations = new ArrayList<ContentProviderOperation>();

		if (app != null) {
			final ContentResolver _contentResolver = app.getApplicationContext().getContentResolver();

			Response<Articles> _response = null;
			try {
				// Null strings are left out of the request, while limit and offset are always
				// sent.
				_response = _apiManager.searchArticles(search, uidPage, uidsSections, limit, offset).execute();
			} catch (IOException e) {
				// a network failure is the query's failure, not an empty answer
				throw new IllegalStateException(e);
			}

			if (_response != null) {
				final Articles _articles = _response.body();
				// Kept before the batch runs, so the hits stay available even if applyBatch fails.
				articles = _articles.articles;

				// Unlike QueryGetArticle, this also queues mise-en-forme rows for each hit.
				for (Article _article :_articles.articles) {

					/* add article */
					addArticleUpdate(new ArticleDecorator(_article).toContentValues(), _operations);

					/* add section-article */
					addSectionArticles(_article, _operations, _contentResolver);

					/* add mise en forme */
					addMiseEnFormeOperations(_article, _operations);

					/* add images */
					addImageOperations(_article, _operations);

				}

				/* insert all */
				try {
					_contentResolver.applyBatch("com.renmetor.sportsauvergne.provider", _operations);

				} catch (final Exception e) {
					// A failed batch is only logged, and the count below is still returned.
					Log.e(tag, "Erreur : " + e.getMessage());
				}
			}
		}

		// For example, 20 hits give 20 in the event's resultCount, and 0 when nothing was fetched.
		return articles.size();

	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		QueryGetArticleSearch that = (QueryGetArticleSearch) o;

		if (limit != that.limit) return false;
		if (offset != that.offset) return false;
		if (search != null ? !search.equals(that.search) : that.search != null)
				return false;
		if (uidPage != null ? !uidPage.equals(that.uidPage) : that.uidPage != null)
				return false;
		// Null-safe equality over all five request fields, matching hashCode.
		return !(uidsSections != null ? !uidsSections.equals(that.uidsSections) : that.uidsSections != null);

	}

	@Override
	public int hashCode() {
		int result = search != null ? search.hashCode() : 0;
		result = 31 * result + (uidPage != null ? uidPage.hashCode() : 0);
		result = 31 * result + (uidsSections != null ? uidsSections.hashCode() : 0);
		result = 31 * result + limit;
		result = 31 * result + offset;
		return result;
	}

	@Override
	public int compareTo(Object another) {
		return compareSearch((QueryGetArticleSearch) another);
	}

	/**
	 * Unlike equals, each string field reached in this chain must be non-null, and compareTo's
	 * cast throws for other types.
	 */
	public int compareSearch(final QueryGetArticleSearch _that) {

		int result = uidPage.compareTo(_that.uidPage);
		if (result == 0) {
			result = uidsSections.compareTo(_that.uidsSections);
		}

		if (result == 0) {
			result = ((Integer) limit).compareTo(_that.limit);
		}
		if (result == 0) {
			result = ((Integer) offset).compareTo(_that.offset);
		}

		if (result == 0) {
			result = search.compareTo(_that.search);
		}

		return result;
	}

	/**
	 * Returns the field itself, not a copy, so callers share the list with the job.
	 */
	public List<Article> getArticles() {
		return articles;
	}
}
