/*
 * The three cast object types, each tied to a fixed int: -1, 0 or 1.
 */
package com.renmetor.flux.model;

public enum ChromecastType
{
	CFFChromeCastJsonObjectTypeUnknown(-1),
	CFFChromeCastJsonObjectTypeArticleDetail(0),
	CFFChromeCastJsonObjectTypeVideo(1);

	private int mId;

	ChromecastType(int id)
	{
		mId = id;
	}

	/**
	 * Gives the int passed to the constant's constructor, for example 1 for the video constant.
	 */
	public int getId()
	{
		return mId;
	}
}
