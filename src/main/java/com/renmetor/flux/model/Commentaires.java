/*
 * The JSON wrapper for a list of comments. The list is never null.
 */
package com.renmetor.flux.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Commentaires
{

	@SerializedName(value = "commentaires")
	@Expose
	public final List<Commentaire> commentaires = new ArrayList<Commentaire>();

}
