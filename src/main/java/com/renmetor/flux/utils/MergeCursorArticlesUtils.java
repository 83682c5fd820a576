/*
 * Interleaves two article cursors into one in-memory MatrixCursor with a fixed twenty-column
 * layout. Rows from the second cursor carry a "position" column giving the output slot they must
 * take, counted from one. Rows of the first cursor fill the slots in between in their own order,
 * and any left over are appended at the end. Every value is copied as a string, and numeric
 * columns are read as numbers first. Neither input cursor is closed, and both are left on the last
 * row visited, so the caller still owns them.
 */
package com.renmetor.flux.utils;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.renmetor.flux.provider.CFContract;

public class MergeCursorArticlesUtils {

	/**
	 * Returns cursor1 unchanged, which may itself be null, when either argument is null. When
	 * cursor2 has no "position" column, the returned MatrixCursor has the column layout but no
	 * rows.
	 */
	public static Cursor mergeArticleCursors(Cursor cursor1, Cursor cursor2) {
		if (cursor1 != null && cursor2 != null) {

			// The same names are looked up in both inputs, and every index variable below follows
			// this array's order, so adding or moving a column means changing the array, both
			// index blocks and all three addRow calls together.
			final String[] columns = {"uid", CFContract.Article.Columns._ID.getColumnName(), "contenu",
					"share_url", "share_text", "titre", "chapo", "date_publication",
					"image_url", "type", "mise_en_forme", "titre_article", "titre_section",
					"secondaryImageName", "primaryImageName", "color", "colorTransparent", "titre_page", "oasPage", "code_insee_commune"};
			int uidCursor1 = cursor1.getColumnIndex(columns[0]);
			int idCursor1 = cursor1.getColumnIndex(columns[1]);
			int contenuCursor1 = cursor1.getColumnIndex(columns[2]);
			int shareUrlCursor1 = cursor1.getColumnIndex(columns[3]);
			int shareTextCursor1 = cursor1.getColumnIndex(columns[4]);
			int titreCursor1 = cursor1.getColumnIndex(columns[5]);
			int chapoCursor1 = cursor1.getColumnIndex(columns[6]);
			int datePublicationCursor1 = cursor1.getColumnIndex(columns[7]);
			int imageUrlCursor1 = cursor1.getColumnIndex(columns[8]);
			int typeCursor1 = cursor1.getColumnIndex(columns[9]);
			int miseEnFormeCursor1 = cursor1.getColumnIndex(columns[10]);
			int titreArticleCursor1 = cursor1.getColumnIndex(columns[11]);
			int titreSectionCursor1 = cursor1.getColumnIndex(columns[12]);
			int secondaryImageNameCursor1 = cursor1.getColumnIndex(columns[13]);
			int primaryImageNameCursor1 = cursor1.getColumnIndex(columns[14]);
			int colorCursor1 = cursor1.getColumnIndex(columns[15]);
			int colorTransparentCursor1 = cursor1.getColumnIndex(columns[16]);
			int titlePageCursor1 = cursor1.getColumnIndex(columns[17]);
			int oasPageCursor1 = cursor1.getColumnIndex(columns[18]);
			int codeInseeCursor1 = cursor1.getColumnIndex(columns[19]);

			int uidCursor2 = cursor2.getColumnIndex(columns[0]);
			int idCursor2 = cursor2.getColumnIndex(columns[1]);
			int contenuCursor2 = cursor2.getColumnIndex(columns[2]);
			int shareUrlCursor2 = cursor2.getColumnIndex(columns[3]);
			int shareTextCursor2 = cursor2.getColumnIndex(columns[4]);
			int titreCursor2 = cursor2.getColumnIndex(columns[5]);
			int chapoCursor2 = cursor2.getColumnIndex(columns[6]);
			int datePublicationCursor2 = cursor2.getColumnIndex(columns[7]);
			int imageUrlCursor2 = cursor2.getColumnIndex(columns[8]);
			int typeCursor2 = cursor2.getColumnIndex(columns[9]);
			int miseEnFormeCursor2 = cursor2.getColumnIndex(columns[10]);
			int titreArticleCursor2 = cursor2.getColumnIndex(columns[11]);
			int titreSectionCursor2 = cursor2.getColumnIndex(columns[12]);
			int secondaryImageNameCursor2 = cursor2.getColumnIndex(columns[13]);
			int primaryImageNameCursor2 = cursor2.getColumnIndex(columns[14]);
			int colorCursor2 = cursor2.getColumnIndex(columns[15]);
			int colorTransparentCursor2 = cursor2.getColumnIndex(columns[16]);
			int titlePageCursor2 = cursor2.getColumnIndex(columns[17]);
			int oasPageCursor2 = cursor2.getColumnIndex(columns[18]);
			int codeInseeCursor2 = cursor2.getColumnIndex(columns[19]);

			MatrixCursor matrixCursor = new MatrixCursor(columns);
			// Next unread row of cursor1. The slot-filling loop and the trailing loop share it, so
			// each cursor1 row is copied at most once.
			int index = 0;
			int positionColumn = cursor2.getColumnIndex("position");
			if (positionColumn != -1) {

				for (int cursor2Position = 0; cursor2Position < cursor2.getCount(); cursor2Position++) {

					if (cursor2.moveToPosition(cursor2Position)) {

						// Number of cursor1 rows that must come before this cursor2 row so it
						// lands at its 1-based position, since the earlier cursor2 rows already
						// fill cursor2Position slots. Example: positions 3 and 6 give 3-1=2 and
						// then 6-2=4, so the output is c1[0], c1[1], c2[0], c1[2], c1[3], c2[1].
						// If the target is not above index, no cursor1 row is added and the
						// cursor2 row is appended at once.
						int jusqua = cursor2.getInt(positionColumn) - (cursor2Position + 1);
						while (index < jusqua) {

							// When cursor1 has no row at index, the move fails and no row is
							// added, but index still advances, so the following cursor2 row lands
							// before its stated position.
							if (cursor1.moveToPosition(index)) {

								matrixCursor.addRow(new String[]{Long.toString(cursor1.getLong(uidCursor1)),
										Long.toString(cursor1.getLong(idCursor1)), cursor1.getString(contenuCursor1),
										cursor1.getString(shareUrlCursor1), cursor1.getString(shareTextCursor1),
										cursor1.getString(titreCursor1), cursor1.getString(chapoCursor1),
										Long.toString(cursor1.getInt(datePublicationCursor1)), cursor1.getString(imageUrlCursor1),
										Integer.toString(cursor1.getInt(typeCursor1)), Integer.toString(cursor1.getInt(miseEnFormeCursor1)),
										cursor1.getString(titreArticleCursor1), cursor1.getString(titreSectionCursor1),
										cursor1.getString(secondaryImageNameCursor1), cursor1.getString(primaryImageNameCursor1),
										cursor1.getString(colorCursor1), cursor1.getString(colorTransparentCursor1), cursor1.getString(titlePageCursor1),
										cursor1.getString(oasPageCursor1), cursor1.getString(codeInseeCursor1)});
							}
							index++;
						}
						// cursor2 is still on cursor2Position here, because only cursor1 moved
						// inside the while loop.
						matrixCursor.addRow(new String[]{Long.toString(cursor2.getLong(uidCursor2)),
								Long.toString(cursor2.getLong(idCursor2)), cursor2.getString(contenuCursor2),
								cursor2.getString(shareUrlCursor2), cursor2.getString(shareTextCursor2),
								cursor2.getString(titreCursor2), cursor2.getString(chapoCursor2),
								Long.toString(cursor2.getInt(datePublicationCursor2)), cursor2.getString(imageUrlCursor2),
								Integer.toString(cursor2.getInt(typeCursor2)), Integer.toString(cursor2.getInt(miseEnFormeCursor2)),
								cursor2.getString(titreArticleCursor2), cursor2.getString(titreSectionCursor2),
								cursor2.getString(secondaryImageNameCursor2), cursor2.getString(primaryImageNameCursor2),
								cursor2.getString(colorCursor2), cursor2.getString(colorTransparentCursor2), cursor2.getString(titlePageCursor2),
								cursor2.getString(oasPageCursor2), cursor2.getString(codeInseeCursor2)});
					}
				}

				// Appends the cursor1 rows that no cursor2 position reached. When index is already
				// past cursor1's count, nothing is added.
				while (index < cursor1.getCount()) {

					if (cursor1.getCount() > 0 && cursor1.moveToPosition(index)) {

						matrixCursor.addRow(new String[]{Long.toString(cursor1.getLong(uidCursor1)),
								Long.toString(cursor1.getLong(idCursor1)), cursor1.getString(contenuCursor1),
								cursor1.getString(shareUrlCursor1), cursor1.getString(shareTextCursor1),
								cursor1.getString(titreCursor1), cursor1.getString(chapoCursor1),
								Long.toString(cursor1.getInt(datePublicationCursor1)), cursor1.getString(imageUrlCursor1),
								Integer.toString(cursor1.getInt(typeCursor1)), Integer.toString(cursor1.getInt(miseEnFormeCursor1)),
								cursor1.getString(titreArticleCursor1), cursor1.getString(titreSectionCursor1),
								cursor1.getString(secondaryImageNameCursor1), cursor1.getString(primaryImageNameCursor1),
								cursor1.getString(colorCursor1), cursor1.getString(colorTransparentCursor1), cursor1.getString(titlePageCursor1),
								cursor1.getString(oasPageCursor1), cursor1.getString(codeInseeCursor1)});
					}
					index++;
				}
			}

			return matrixCursor;
		}

		return cursor1;
	}
}
