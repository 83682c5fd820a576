/*
 * A page or section of the content. It is filled from JSON by Gson, read from a database row by
 * getFromCursor, or moved between components as a Parcelable. Equality uses the title alone. The
 * sort order uses the index, either as a number or as text depending on a boolean resource, with
 * the title breaking ties.
 */
package com.renmetor.flux.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.renmetor.flux.application.CFApplication;
import com.renmetor.sportsauvergne.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Page implements Parcelable, Serializable, Comparable<Page>
{

	/**
	 * Fixed uids for the front page and the town page.
	 */
	public static final int UID_PAGE_A_LA_UNE = 1;
	public static final int UID_PAGE_COMMUNE = 2;

	/**
	 * needSeparator and isPushEnable are not written to the Parcel, so a copy rebuilt from a
	 * Parcel has both false.
	 */
	public boolean needSeparator = false;

	@Expose
	@SerializedName(value = "index")
	public long index;
	@Expose
	@SerializedName(value = "uid")
	public long uid;
	@Expose
	@SerializedName(value = "titre")
	public String titre;
	@Expose
	@SerializedName(value = "primaryImageName")
	public String primaryImageName;
	@Expose
	@SerializedName(value = "secondaryImageName")
	public String secondaryImageName;
	@Expose
	@SerializedName(value = "ppsTag")
	public String ppsTag;
	/**
	 * Set only from the "pusEnable" database column; it has no JSON mapping.
	 */
	public boolean isPushEnable;
	public int idSeparatorName;
	@Expose
	@SerializedName(value = "color")
	public String color;
	@Expose
	@SerializedName(value = "colorTransparent")
	public String colorTransparent;

	/**
	 * Not mapped from the JSON; it comes from the database or from a Parcel.
	 */
	public String oasPage;

	public Page()
	{
	}

	public Page(long pUid, String pTitre, long indexPage, String pPrimaryImageName, String pSecondaryImageName)
	{
		uid = pUid;
		titre = pTitre;
		index = indexPage;
		primaryImageName = pPrimaryImageName;
		secondaryImageName = pSecondaryImageName;
	}



	public Page(long pUid, String pTitre, long indexPage, String pPrimaryImageName, String pSecondaryImageName, boolean pneedSeparator, int pidSeparatorName)
	{
		uid = pUid;
		titre = pTitre;
		index = indexPage;
		primaryImageName = pPrimaryImageName;
		secondaryImageName = pSecondaryImageName;
		needSeparator = pneedSeparator;
		idSeparatorName = pidSeparatorName;
	}

	/**
	 * The read order must match writeToParcel exactly: uid, titre, index, the two image names,
	 * ppsTag, idSeparatorName, oasPage, color, colorTransparent.
	 */
	protected Page(Parcel in)
	{
		uid = in.readLong();
		titre = in.readString();
		index = in.readLong();
		primaryImageName = in.readString();
		secondaryImageName = in.readString();
		ppsTag = in.readString();
		idSeparatorName = in.readInt();
		oasPage = in.readString();
		color = in.readString();
		colorTransparent = in.readString();
	}

	public static final Creator<Page> CREATOR = new Creator<Page>()
	{
		@Override
		public Page createFromParcel(Parcel in)
		{
			return new Page(in);
		}

		@Override
		public Page[] newArray(int size)
		{
			return new Page[size];
		}
	};

	/**
	 * Reads the cursor's current row. A column that is missing leaves the default, and a null
	 * cursor gives an empty Page.
	 */
	public static Page getFromCursor(Cursor cursor)
	{
		Page page = new Page();
		if (cursor != null)
		{
			int columnIndex;

			columnIndex = cursor.getColumnIndex("uid");
			if (columnIndex != -1)
			{
				page.uid = cursor.getLong(columnIndex);
			}

			columnIndex = cursor.getColumnIndex("titre");
			if (columnIndex != -1)
			{
				page.titre = cursor.getString(columnIndex);
			}

			// The index is stored in the "indexPage" column and read as an int.
			columnIndex = cursor.getColumnIndex("indexPage");
			if (columnIndex != -1)
			{
				page.index = cursor.getInt(columnIndex);
			}

			columnIndex = cursor.getColumnIndex("primaryImageName");
			if (columnIndex != -1)
			{
				page.primaryImageName = cursor.getString(columnIndex);
			}

			columnIndex = cursor.getColumnIndex("secondaryImageName");
			if (columnIndex != -1)
			{
				page.secondaryImageName = cursor.getString(columnIndex);
			}

			columnIndex = cursor.getColumnIndex("oasPage");
			if (columnIndex != -1)
			{
				page.oasPage = cursor.getString(columnIndex);
			}

			columnIndex = cursor.getColumnIndex("ppsTag");
			if (columnIndex != -1)
			{
				page.ppsTag = cursor.getString(columnIndex);
			}

			// True only when the column holds exactly 1.
			columnIndex = cursor.getColumnIndex("pusEnable");
			if (columnIndex != -1)
			{
				page.isPushEnable = cursor.getInt(columnIndex) == 1;
			}

			columnIndex = cursor.getColumnIndex("color");
			if (columnIndex != -1)
			{
				page.color = cursor.getString(columnIndex);
			}

			columnIndex = cursor.getColumnIndex("colorTransparent");
			if (columnIndex != -1)
			{
				page.colorTransparent = cursor.getString(columnIndex);
			}
		}

		return page;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Page page  = (Page) o;

		// Uses only titre, so pages with different uids but the same title are equal. The hashCode
		// below matches this.
		return titre.equals(page.titre);

	}

	@Override
	public int hashCode()
	{
		// From the title, as equals compares: equal pages must hash alike.
		return titre != null ? titre.hashCode() : 0;
	}


	@Override
	public int compareTo(Page page)
	{
		int	objectIndexOrder;

		// The boolean resource picks the ordering. For indexes 9 and 10, numeric order puts 9
		// first, but text order compares "10" with "9" and puts 10 first.
		if (CFApplication.getInstance().getResources().getBoolean(R.bool.is_page_order_string_index))
		{
			objectIndexOrder = Long.toString(index).compareTo(Long.toString(page.index));
		}
		else
		{
			objectIndexOrder = Long.valueOf(index).compareTo(Long.valueOf(page.index));
		}

		// On equal indexes, a page with a null title on either side compares as 0 instead of by
		// title.
		if ((objectIndexOrder == 0) && ((titre != null) && (page.titre != null)))
		{
			return (titre.compareTo(page.titre));
		}

		return objectIndexOrder;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes ten values in a fixed order that the Parcel constructor reads back in the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(uid);
		dest.writeString(titre);
		dest.writeLong(index);
		dest.writeString(primaryImageName);
		dest.writeString(secondaryImageName);
		dest.writeString(ppsTag);
		dest.writeInt(idSeparatorName);
		dest.writeString(oasPage);
		dest.writeString(color);
		dest.writeString(colorTransparent);
	}
}
