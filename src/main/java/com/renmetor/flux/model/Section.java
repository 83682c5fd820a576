/*
 * Holds one section record, filled from JSON through Gson field names, from an Android Parcel, or
 * from a database Cursor row, and ordered by uid. The Parcel constructor and writeToParcel must
 * read and write the same eight fields in the same order. isPushEnable and selected are in
 * neither, so they come back false after a parcel round trip. getFromCursor is the only path here
 * that sets those two flags, from integer columns where 1 means true.
 */
package com.renmetor.flux.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Section implements Parcelable, Comparable<Section> {

    @Expose
    @SerializedName("uid")
    public long uid;

    @Expose
    @SerializedName("titre")
    public String titre;

    @Expose
    @SerializedName("index")
    public long index;

    @Expose
    @SerializedName("uidPage")
    public long uidPage;

    @Expose
    @SerializedName("uidSectionParent")
    public long uidSectionParent;

    @Expose
    @SerializedName("ppsTag")
    public String ppsTag;

    @Expose
    @SerializedName("color")
    public String color;

    @Expose
    @SerializedName("colorTransparent")
    public String colorTransparent;

    /**
     * Without Expose, these two fields are skipped by any Gson built with
     * excludeFieldsWithoutExposeAnnotation, such as ApiHelper.gsonCompact.
     */
    public boolean isPushEnable;
    public boolean selected;

    public Section(long uid, String titre, long index, long uidPage, long uidSectionParent) {
        this.uid = uid;
        this.titre = titre;
        this.index = index;
        this.uidPage = uidPage;
        this.uidSectionParent = uidSectionParent;
    }

    public Section() {
        super();
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * value into the wrong field.
     */
    protected Section(Parcel in) {
        uid = in.readLong();
        titre = in.readString();
        index = in.readLong();
        uidPage = in.readLong();
        uidSectionParent = in.readLong();
        ppsTag = in.readString();
        color = in.readString();
        colorTransparent = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeString(titre);
        dest.writeLong(index);
        dest.writeLong(uidPage);
        dest.writeLong(uidSectionParent);
        dest.writeString(ppsTag);
        dest.writeString(color);
        dest.writeString(colorTransparent);
    }

    public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel in) {
            return new Section(in);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };

    @Override
    public int compareTo(Section o) {
        // Orders by uid alone, ascending, so sections with uids 7 and 3 sort as 3 then 7 whatever
        // their index or title, and equal uids compare as 0.
        return Long.valueOf(this.uid).compareTo(o.uid);
    }

    /**
     * Each column is looked up by name and copied only when present (index not -1), so a missing
     * column leaves that field at its default of 0, null or false. A null cursor yields an
     * all-default Section rather than null.
     */
    public static Section getFromCursor(Cursor cursor) {
        Section section = new Section();

        if (cursor != null) {
            int columnIndex;

            columnIndex = cursor.getColumnIndex("uid");
            if (columnIndex != -1) {
                section.uid = cursor.getLong(columnIndex);
            }
            // The column name differs from the JSON key, and the value is read as an int and then
            // widened into the long field.
            columnIndex = cursor.getColumnIndex("indexSection");
            if (columnIndex != -1) {
                section.index = cursor.getInt(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("ppsTag");
            if (columnIndex != -1) {
                section.ppsTag = cursor.getString(columnIndex);
            }
            // Any stored value other than 1, including 0 or 2, gives false.
            columnIndex = cursor.getColumnIndex("push_enable");
            if (columnIndex != -1) {
                section.isPushEnable = (cursor.getInt(columnIndex) == 1);
            }
            columnIndex = cursor.getColumnIndex("selected");
            if (columnIndex != -1) {
                section.selected = (cursor.getInt(columnIndex) == 1);
            }
            columnIndex = cursor.getColumnIndex("titre");
            if (columnIndex != -1) {
                section.titre = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("uid_page");
            if (columnIndex != -1) {
                section.uidPage = cursor.getLong(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("uid_section_parent");
            if (columnIndex != -1) {
                section.uidSectionParent = cursor.getLong(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("color");
            if (columnIndex != -1) {
                section.color = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("colorTransparent");
            if (columnIndex != -1) {
                section.colorTransparent = cursor.getString(columnIndex);
            }
        }
        return section;
    }

}
