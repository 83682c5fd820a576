/*
 * A short related-article entry inside an Article's articlesConnexes list, read from JSON.
 */
package com.renmetor.flux.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ArticlesConnexe
{

	@SerializedName(value = "uid")
	@Expose
	public long uid;
	@SerializedName(value = "imageURL")
	@Expose
	public String imageURL;
	@SerializedName(value = "titre")
	@Expose
	public String titre;
	@SerializedName(value = "chapo")
	@Expose
	public String chapo;

}
