/*
 * A news article as read from JSON by Gson, plus a local read flag. Identity is the uid alone. The
 * natural order puts the newest publication date first. isReadyForDisplay tells whether the body
 * text has arrived.
 */
package com.renmetor.flux.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Two articles that are equal have equal hash codes, because both methods use uid only.
 */
public class Article implements Serializable, Comparable<Article>
{

	@SerializedName(value = "articlesConnexes")
	@Expose
	public final List<ArticlesConnexe> articlesConnexes = new ArrayList<ArticlesConnexe>();
	@SerializedName(value = "uidsSections")
	@Expose
	public List<Long> uidsSections;
	@SerializedName(value = "uidsPages")
	@Expose
	public List<Long> uidsPages;
	@SerializedName(value = "uid")
	@Expose
	public long uid;
	@SerializedName(value = "titre")
	@Expose
	public String titre;
	@SerializedName(value = "shareText")
	@Expose
	public String shareText;
	@SerializedName(value = "shareURL")
	@Expose
	public String shareURL;
	@SerializedName(value = "nbCommentaires")
	@Expose
	public long nbCommentaires;
	@SerializedName(value = "contenu")
	@Expose
	public String contenu;
	@SerializedName(value = "codeInseeCommune")
	@Expose
	public String codeInseeCommune;
	@SerializedName(value = "images")
	@Expose
	public List<Image> images = new ArrayList<Image>();
	@SerializedName(value = "miseEnFormesSectionsSelectionnes")
	@Expose
	public List<MiseEnForme> miseEnForme = new ArrayList<MiseEnForme>();
	@SerializedName(value = "imageURL")
	@Expose
	public String imageURL;
	@SerializedName(value = "datePublication")
	@Expose
	public long datePublication;
	@SerializedName(value = "chapo")
	@Expose
	public String chapo;
	@SerializedName(value = "oasPage")
	@Expose
	public String oasArticle;
	public boolean lu = false;
	@SerializedName(value = "type")
	@Expose
	public long type = -1;

	public boolean isReadyForDisplay()
	{
		// True only when contenu is neither null nor empty.
		return !TextUtils.isEmpty(contenu);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Article article  = (Article) o;

		return uid == article.uid;

	}

	@Override
	public int hashCode()
	{
		// Folds the 64-bit uid into an int with an XOR of its high and low halves, the same way
		// Long.hashCode does.
		return (int) (uid ^ (uid >>> 32));
	}

	@Override
	public int compareTo(Article article)
	{
		// The comparison is reversed. If this date is 200 and the other is 100,
		// Long(100).compareTo(200) is negative, so this article sorts first. Equal dates compare
		// as 0 even when the uids differ.
		return Long.valueOf(article.datePublication).compareTo(datePublication);
	}
}
