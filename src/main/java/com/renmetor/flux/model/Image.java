/*
 * An article image read from JSON. uidArticle is not mapped from the JSON and must be set by the
 * code that uses the image.
 */
package com.renmetor.flux.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Image implements Serializable
{

	@SerializedName(value = "legende")
	@Expose
	public String legende;
	@SerializedName(value = "index")
	@Expose
	public int index;
	@SerializedName(value = "url")
	@Expose
	public String url;
	public long uidArticle;

}
