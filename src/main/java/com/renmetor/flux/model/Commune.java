/*
 * A town record that moves between three forms: a quoted CSV line, a content-provider row and this
 * object. parseCommunes reads the CSV stream and turns each valid line into a Commune.
 * getContentValues builds the row for a Commune, and an insert is queued only when no row with the
 * same insee code exists yet. All inserts go in one batch at the end, and then the reload
 * preference is cleared. getFromCursor reads a stored row back, including the precomputed sine and
 * cosine values.
 */
package com.renmetor.flux.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.utils.MathUtils;
import com.renmetor.flux.utils.PreferencesUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

public class Commune implements Serializable
{

	private static final String TAG = Commune.class.getSimpleName();


	public String id;
	public String nom;
	public String codePostal;
	public String codeInsee;
	public String longitude;
	public String latitude;
	public boolean isFavoris;

	/**
	 * These four values are set only by getFromCursor; both constructors leave them at 0.
	 */
	public double	cosLat;
	public double 	sinLat;
	public double	cosLng;
	public double	sinLng;

	public Commune()
	{

	}

	/**
	 * Longitude comes before latitude in the parameters; callers must keep this order.
	 */
	public Commune(String tId, String tNom, String tCodePostal, String tCodeInsee, String tLongitude, String tLatitude, boolean tFavoris)
	{
		id = tId;
		nom = tNom;
		codePostal = tCodePostal;
		codeInsee = tCodeInsee;
		longitude = tLongitude;
		latitude = tLatitude;
		isFavoris = tFavoris;
	}

	/**
	 * The latitude and longitude strings must not be null and must parse as numbers, or the call
	 * throws.
	 */
	private static ContentValues getContentValues(Commune commune)
	{
		ContentValues values = new ContentValues();
		values.put("id", commune.id);
		values.put("nom", commune.nom);
		values.put("codePostal", commune.codePostal);
		values.put("insee", commune.codeInsee);
		values.put("latitude", commune.latitude);
		values.put("longitude", commune.longitude);
		// A new row is never stored as a favorite, whatever isFavoris holds.
		values.put("favoris", 0);
		// Accepts a decimal comma: "45,77" becomes "45.77" and parses to 45.77.
		double lat = Double.parseDouble(commune.latitude.replace(",", "."));
		double lng = Double.parseDouble(commune.longitude.replace(",", "."));
		// Stores the cosine and sine of each coordinate, after MathUtils.toRadians, next to the
		// raw strings.
		values.put("coslat", Math.cos(MathUtils.toRadians(lat)));
		values.put("sinlat", Math.sin(MathUtils.toRadians(lat)));
		values.put("coslng", Math.cos(MathUtils.toRadians(lng)));
		values.put("sinlng", Math.sin(MathUtils.toRadians(lng)));
		return values;
	}

	/**
	 * Reads only the row the cursor is already on, so the caller must have moved it there. A
	 * column that is missing leaves its field at the default value, and a null cursor gives an
	 * empty Commune.
	 */
	public static Commune getFromCursor(Cursor cursor)
	{
		Commune commune = new Commune();
		if (cursor != null)
		{
			int columnIndex;

			columnIndex = cursor.getColumnIndex("id");
			if (columnIndex != -1)
			{
				commune.id = cursor.getString(columnIndex);
			}

			columnIndex = cursor.getColumnIndex("nom");
			if (columnIndex != -1)
			{
				commune.nom = cursor.getString(columnIndex);
			}

			columnIndex = cursor.getColumnIndex("codePostal");
			if (columnIndex != -1)
			{
				commune.codePostal = cursor.getString(columnIndex);
			}

			columnIndex = cursor.getColumnIndex("insee");
			if (columnIndex != -1)
			{
				commune.codeInsee = cursor.getString(columnIndex);
			}

			columnIndex = cursor.getColumnIndex("latitude");
			if (columnIndex != -1)
			{
				commune.latitude = cursor.getString(columnIndex);
			}

			columnIndex = cursor.getColumnIndex("longitude");
			if (columnIndex != -1)
			{
				commune.longitude = cursor.getString(columnIndex);
			}

			columnIndex = cursor.getColumnIndex("favoris");
			if (columnIndex != -1)
			{
				// True only when the stored value is exactly 1.
				commune.isFavoris = cursor.getInt(columnIndex) == 1;
			}

			columnIndex = cursor.getColumnIndex("coslat");
			if (columnIndex != -1)
			{
				commune.cosLat = cursor.getDouble(columnIndex);
			}

			columnIndex = cursor.getColumnIndex("sinlat");
			if (columnIndex != -1)
			{
				commune.sinLat = cursor.getDouble(columnIndex);
			}

			columnIndex = cursor.getColumnIndex("coslng");
			if (columnIndex != -1)
			{
				commune.cosLng = cursor.getDouble(columnIndex);
			}

			columnIndex = cursor.getColumnIndex("sinlng");
			if (columnIndex != -1)
			{
				commune.sinLng = cursor.getDouble(columnIndex);
			}
		}
		return commune;
	}


	/**
	 * Fonction qui va parser le csv contenant toutes les communess.
	 * il va appeller la fonction qui va intégrer en bd
	 */
	public static void parseCommunes(InputStream fis)
	{
		// Any exception stops the parse and is dropped. Operations that were queued but not
		// applied are lost, and the reload flag is left unchanged.
		try
		{
			// An absent stream, or one with no bytes available, does nothing and leaves the reload
			// flag set.
			if (fis != null && fis.available() != 0)
			{
				CFApplication application = CFApplication.getInstance();
				ArrayList<ContentProviderOperation> operations = new ArrayList<>();
				ContentResolver contentResolver = application.getApplicationContext().getContentResolver();
				BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
				String line;

				// Empty lines are skipped.
				while ((line = reader.readLine()) != null)
				{
					if (!line.equals(""))
					{
						String[] strings = line.split(";");
						//on ne prend que s'il y a 6 valeurs pour que ce soit des données cohérante et bonnes
						if (strings.length == 6 && strings[0].split("\"").length > 1 && strings[1].split("\"").length > 1 && strings[2].split("\"").length > 1 && strings[3].split("\"").length > 1 && strings[4].split("\"").length > 1 && strings[5].split("\"").length > 1)
						{
							// A field such as "abc", split on the quote character, gives ["",
							// "abc"], so element 1 is the value between the first two quotes. The
							// field order is insee, name, postal code, id, latitude, longitude.
							String nom = strings[1].split("\"")[1];
							String codeInsee = strings[0].split("\"")[1];
							String codePostal = strings[2].split("\"")[1];
							String id = strings[3].split("\"")[1];
							String latitude = strings[4].split("\"")[1];
							String longitude = strings[5].split("\"")[1];
							Commune commune = new Commune(id, nom, codePostal, codeInsee, longitude, latitude, false);
							ContentValues contentValues = Commune.getContentValues(commune);
							// Looks up an existing town by insee code, so a town already stored,
							// favorite flag included, is never overwritten.
							Cursor curCommune = contentResolver.query(CFContract.Commune.contentUri, null, "insee =?", new String[]{commune.codeInsee}, null);
							if (curCommune != null)
							{
								if (!curCommune.moveToFirst())
								{
									//si la commune est nouvelle on l'ajoute
									operations.add(ContentProviderOperation.newInsert(CFContract.Commune.contentUri).withValues(contentValues).build());
								}
								curCommune.close();
							}
						}
					}
				}
				// All inserts are applied in one batch after the whole stream is read.
				if (operations.size() > 0)
				{
					contentResolver.applyBatch("com.renmetor.sportsauvergne.provider", operations);
				}
				// Reached only after the batch succeeds, or when nothing was new.
				PreferencesUtils.setMustReloadCommunes(CFApplication.getInstance().getApplicationContext(), false);
			}
		}
		catch (Exception e)
		{
		}
	}
}
