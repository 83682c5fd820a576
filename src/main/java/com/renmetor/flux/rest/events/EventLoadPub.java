/*
 * Carries one ad request to the page that loads the ad. The four constructor values are final and
 * fixed at creation, while codeInsee and articles stay 0 and null until a caller assigns them
 * after construction.
 */
package com.renmetor.flux.rest.events;

import com.renmetor.flux.model.Article;

import java.util.List;

/**
 * Asks the page shown in a pager to load its ad: ad page id, page uid, "-"-joined uids of the
 * selected sections and whether the tab shown is not the first one.
 */
public class EventLoadPub extends EventsManager.Event {

	public final String oasPub;

	public final long pageUid;

	public final String sectionUids;

	public final boolean isCurrentPage;

	/** Commune page: INSEE code and its breaking news (not set by these constructors). */
	public long codeInsee;

	public List<Article> articles;

	public EventLoadPub(String oasPub, long pageUid, String sectionUids, boolean isCurrentPage) {
		this.oasPub = oasPub;
		this.pageUid = pageUid;
		this.sectionUids = sectionUids;
		this.isCurrentPage = isCurrentPage;
	}
}
