/*
 * Data for an upload form: the sender's details, a description and the upload's digest and type.
 * It travels between components as a Parcelable. The constructor that reads a Parcel must read the
 * seven strings in the same order that writeToParcel writes them.
 */
package com.renmetor.flux.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FormulaireUpload implements Parcelable
{

	/**
	 * The three values offered for uploadType.
	 */
	public static final String TYPE_PHOTO = "photo";
	public static final String TYPE_SELFIE = "selfie";
	public static final String TYPE_VIDEO = "video";

	public String nom;
	public String prenom;
	public String email;
	public String lieu;
	public String description;
	public String uploadTusDigest;
	public String uploadType;

	public FormulaireUpload()
	{

	}

	protected FormulaireUpload(Parcel in)
	{
		// Reads in exactly the order writeToParcel writes. Changing one side alone puts values in
		// the wrong fields.
		nom = in.readString();
		prenom = in.readString();
		email = in.readString();
		lieu = in.readString();
		description = in.readString();
		uploadTusDigest = in.readString();
		uploadType = in.readString();
	}

	public static final Creator<FormulaireUpload> CREATOR = new Creator<FormulaireUpload>()
	{
		@Override
		public FormulaireUpload createFromParcel(Parcel in)
		{
			return new FormulaireUpload(in);
		}

		@Override
		public FormulaireUpload[] newArray(int size)
		{
			return new FormulaireUpload[size];
		}
	};

	@Override
	public int describeContents()
	{
		// No file descriptors are carried, so there are no special contents.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(nom);
		dest.writeString(prenom);
		dest.writeString(email);
		dest.writeString(lieu);
		dest.writeString(description);
		dest.writeString(uploadTusDigest);
		dest.writeString(uploadType);
	}
}
