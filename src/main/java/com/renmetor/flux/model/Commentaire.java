/*
 * A single comment, read from JSON. It is tied to its article through uidArticle and has its own
 * uid and publication time.
 */
package com.renmetor.flux.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Commentaire implements Serializable
{

	@SerializedName(value = "contenu")
	@Expose
	public String contenu;
	@SerializedName(value = "uidArticle")
	@Expose
	public long uidArticle;
	@SerializedName(value = "datePublication")
	@Expose
	public long datePublication;
	@SerializedName(value = "utilisateur")
	@Expose
	public String utilisateur;
	@SerializedName(value = "uid")
	@Expose
	public long uid;

}
