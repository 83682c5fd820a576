/*
 * Imports pages and sections from assets as PageSectionsHelper.importPagesAndSections does, but
 * replaces the section table instead of upserting into it. Pages, the optional extra assets,
 * favourite commune pages and group tags go through the same inherited static helpers in the same
 * order. Sections go through replaceSections, which clears the table before inserting.
 */
package com.renmetor.flux.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.renmetor.flux.model.Pages;
import com.renmetor.flux.model.Section;
import com.renmetor.flux.model.Sections;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.sportsauvergne.R;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PageSectionsHelperSA extends PageSectionsHelper {

	/**
	 * Remplacer et importer les sections et pages
	 */
	public static void importAllFromAssets(Context context, boolean displayFranceMonde) throws IOException, RemoteException, OperationApplicationException {

		InputStream is = context.getAssets().open(context.getString(R.string.file_pages));
		Pages pages = null;
		Sections sections = null;

		// A page asset with no available bytes leaves pages null, which skips page saving, the
		// favourite commune sync and refreshGroups.
		if (is.available() != 0) {

			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			Gson gson = new Gson();
			pages = gson.fromJson(reader, Pages.class);

			if (displayFranceMonde) {
				is.close();
				is = context.getAssets().open(context.getString(R.string.file_page_france_monde));
				reader = new BufferedReader(new InputStreamReader(is));
				Pages pagesFranceMonde = gson.fromJson(reader, Pages.class);
				pages.getPages().addAll(pagesFranceMonde.getPages());
			}

			// Favourite commune pages are inserted before the asset pages are saved.
			syncFavoriteCommunePages(context);

			// Enregistrer les pages si renseignées
			if (!pages.getPages().isEmpty()) {
				savePages(context, pages);
			}
		}

		is.close();
		is = context.getAssets().open(context.getString(R.string.file_sections));

		if (is.available() != 0) {

			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			Gson gson = new Gson();
			sections = gson.fromJson(reader, Sections.class);

			if (displayFranceMonde) {
				is.close();
				is = context.getAssets().open(context.getString(R.string.file_sections_france_monde));
				reader = new BufferedReader(new InputStreamReader(is));
				Sections sectionsFranceMonde = gson.fromJson(reader, Sections.class);
				sections.getSections().addAll(sectionsFranceMonde.getSections());
			}

			// Enregistrer toutes les sections si renseignées
			if (sections != null && !sections.getSections().isEmpty()) {

				// Unlike saveSections, sections stored earlier are not updated in place, so their
				// selected flags are not kept.
				replaceSections(context, sections);
			}
		}
		is.close();

		// Mettre à jour les groupes
		if (pages != null && sections != null) {
			refreshGroups(pages.getPages(), sections.getSections());
		}
	}

	/**
	 * After the delete, each section whose uid is still missing is queued as an insert with
	 * selected = 1, and no row is ever updated. The delete runs on its own, outside the batch.
	 * Batch exceptions are thrown to the caller rather than logged.
	 */
	public static void replaceSections(Context context, Sections sections) throws RemoteException, OperationApplicationException {

		ArrayList<ContentProviderOperation> cpoArrayList = new ArrayList<ContentProviderOperation>();
		ContentResolver cr = context.getContentResolver();

		// Supprimer toutes les sections dans la BD
		cr.delete(CFContract.Section.contentUri, null, null);

		for (Section section : sections.getSections()) {
			Uri uri = CFContract.Section.contentUri;
			ContentValues values = new ContentValues();
			values.put("uid", section.uid);
			values.put("indexSection", Long.valueOf(section.index));
			values.put("titre", section.titre);
			values.put("uid_page", Long.valueOf(section.uidPage));
			values.put("uid_section_parent", section.uidSectionParent);
			values.put("ppsTag", section.ppsTag);
			values.put("color", section.color);
			values.put("colorTransparent", section.colorTransparent);

			// This lookup runs after the delete, so a section is skipped only when a row with its
			// uid survives the delete. Duplicate uids within the list are both inserted, because
			// the table is read before the batch is applied.
			Cursor cursorSection = cr.query(uri, null, "uid=?", new String[]{String.valueOf(section.uid)}, null);
			if (cursorSection != null) {
				if (!cursorSection.moveToFirst()) {
					values.put("selected", 1);
					cpoArrayList.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
				}

				cursorSection.close();
			}
		}

		cr.applyBatch("com.renmetor.sportsauvergne.provider", cpoArrayList);
	}
}
