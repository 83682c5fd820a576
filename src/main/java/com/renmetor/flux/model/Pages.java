/*
 * Gson fills the list through the annotated field, and getPages returns that same list object
 * rather than a copy, so changes made through it show in this instance.
 */
package com.renmetor.flux.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the app as read from the pages asset: {"pages":[Page]}. The list starts empty.
 */
public class Pages
{

	@SerializedName(value = "pages")
	@Expose
	private final List<Page> pages = new ArrayList<Page>();

	public List<Page> getPages()
	{
		return pages;
	}
}
