/*
 * A layout setting of an article for its chosen sections, read from JSON.
 */
package com.renmetor.flux.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MiseEnForme implements Serializable
{

	@SerializedName(value = "miseEnForme")
	@Expose
	public long miseEnForme;
	@SerializedName(value = "uidArticle")
	@Expose
	public long uidArticle;
	@SerializedName(value = "sections")
	@Expose
	public String sections;

}
