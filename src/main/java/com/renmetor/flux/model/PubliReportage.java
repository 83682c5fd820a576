/*
 * A sponsored entry in an article list. It holds the article to show, its position in the list and
 * an expiry time.
 */
package com.renmetor.flux.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PubliReportage
{
	@Expose
	@SerializedName(value = "position")
	public int position;

	@Expose
	@SerializedName(value = "dateExpiration")
	public long dateExpiration;

	@Expose
	@SerializedName(value = "article")
	public Article article;
}
