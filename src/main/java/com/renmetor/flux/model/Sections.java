/*
 * Gson fills the list through the annotated field, and getSections returns that same list object
 * rather than a copy, so a caller that adds or removes sections changes this instance.
 */
package com.renmetor.flux.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Sections of the pages as read from the sections asset: {"sections":[Section]}. The list starts
 * empty.
 */
public class Sections
{

	@SerializedName(value = "sections")
	@Expose
	private final List<Section> sections = new ArrayList<Section>();

	public List<Section> getSections()
	{
		return sections;
	}
}
