/*
 * Base class for a cast payload that is turned into JSON with Gson. A subclass calls one of the
 * constructors, which both set the application name from a string resource. It then calls getJson
 * to get the JSON text of the whole object.
 */
package com.renmetor.flux.model;

import android.content.Context;

import com.renmetor.sportsauvergne.R;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractArticleChromecast
{
	@SerializedName(value = "application")
	@Expose
	private String mApplication;

	@SerializedName(value = "title")
	@Expose
	protected String mTitre;

	@SerializedName(value = "subtitle")
	@Expose
	protected String mSubtitle;

	@SerializedName(value = "images")
	@Expose
	protected List<String> mImages;

	@SerializedName(value = "type")
	@Expose
	protected int mType;

	@SerializedName(value = "video")
	@Expose
	protected String mUrlVideo;

	/**
	 * Sets only the application name, so the other fields stay null or 0 until a subclass fills
	 * them.
	 */
	protected AbstractArticleChromecast(Context context)
	{
		initApplication(context);
	}

	protected AbstractArticleChromecast(Context context, String titre, String subtitle, List<String> images, int type, String video)
	{
		initApplication(context);
		this.mTitre = titre;
		this.mSubtitle = subtitle;
		// Turns null into an empty list, so the JSON holds an empty "images" array; a default Gson
		// leaves out null fields.
		if (images == null)
			images = new ArrayList<>();
		this.mImages = images;
		this.mType = type;
		this.mUrlVideo = video;
	}

	private void initApplication(Context context)
	{
		this.mApplication = context.getString(R.string.chromecast_app_name);
	}

	public String getJson()
	{
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
