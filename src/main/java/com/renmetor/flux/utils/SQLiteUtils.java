package com.renmetor.flux.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Utils pour SQLite (notamment construire une requette search)
 * 
 * 
 */
public class SQLiteUtils {

	/** Build search clause */
	public static String buildSearchClause(String filter, char[] removeChars, String[] fieldsToSearch) {
		// Returns null for a null, empty or blank filter, or when no fields are given.
		if (filter == null || TextUtils.isEmpty(filter) || TextUtils.isEmpty(filter.trim()) || fieldsToSearch == null || fieldsToSearch.length <= 0) {
			return null;
		}

		// On construit la clause pour remplacer les
		// caractères spéciaux par des % + trim
		String searchClause = filter.trim().toUpperCase(Locale.FRENCH);
		if (removeChars != null && removeChars.length > 0) {
			for (int i = 0; i < removeChars.length; i++) {
				// Each listed character becomes a wildcard. With ' ' listed, "foot ball" becomes
				// "FOOT%BALL".
				searchClause = searchClause.replace(removeChars[i], '%');
			}
		}

		// On vire les % inutiles
		searchClause = OKStringUtils.trimChar(searchClause, '%');
		// A loop is needed because one replaceAll pass halves the runs: "%%%" becomes "%%", and
		// the next pass gives "%".
		while (searchClause.contains("%%")) {
			searchClause = searchClause.replaceAll("%%", "%");
		}

		// On double les ' (échappement SQL)
		searchClause = searchClause.replaceAll("'", "''");

		if (!TextUtils.isEmpty(searchClause)) {
			StringBuilder stringBuilder = new StringBuilder();
			for (int index = 0; index < fieldsToSearch.length; index++) {
				stringBuilder = appendLikeCondition(searchClause, stringBuilder, fieldsToSearch[index]);
				// Conditions are joined with OR. Fields {"title","summary"} give UPPER(title) LIKE
				// '%FOOT%BALL%' OR UPPER(summary) LIKE '%FOOT%BALL%'.
				if (index + 1 < fieldsToSearch.length) {
					stringBuilder.append(" OR ");
				}
			}

			// On vire les % en trop (au cas où)
			searchClause = OKStringUtils.trimChar(stringBuilder.toString(), '%');
			while (searchClause.contains("%%")) {
				searchClause = searchClause.replaceAll("%%", "%");
			}

			return searchClause;
		}

		return null;
	}

	/** Append LIKE condition */
	private static StringBuilder appendLikeCondition(String searchClause, StringBuilder stringBuilder, String fieldToSearch) {
		// An empty field name adds nothing for that field.
		if (TextUtils.isEmpty(searchClause) || stringBuilder == null || TextUtils.isEmpty(fieldToSearch)) {
			return stringBuilder;
		}

		return stringBuilder.append("UPPER").append('(').append(fieldToSearch).append(')').append(' ').append("LIKE").append(' ').append("'").append('%')
				.append(searchClause).append('%').append("'");
	}
}
