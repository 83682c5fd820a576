/*
 * The JSON response for a list of articles. It holds the articles, a page value and sponsored
 * entries that have their own positions.
 */
package com.renmetor.flux.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Articles
{

	@SerializedName(value = "articles")
	@Expose
	public final List<Article> articles = new ArrayList<Article>();
	@SerializedName(value = "oasPage")
	@Expose
	public String oasPage;

	@SerializedName(value = "publireportages")
	@Expose
	public List<PubliReportage> publiReportages = new ArrayList<>();

	@Override
	public String toString()
	{
		// Gives the fixed text "articles" whatever the content.
		return "articles";
	}
}
