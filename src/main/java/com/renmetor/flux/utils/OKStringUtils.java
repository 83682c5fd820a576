/*
 * Removes every leading and trailing occurrence of one character from a string and keeps any inner
 * occurrences.
 */
package com.renmetor.flux.utils;

import android.text.TextUtils;

public class OKStringUtils {

	private static final String TAG = OKStringUtils.class.getSimpleName();

	private OKStringUtils() {}

	/**
	 * Enlève le charactère trimmedChar en début et en fin de la chaîne chaine
	 */
	public static String trimChar(String chaine, char trimmedChar) {

		// Stays null, and is returned as null, when chaine is null or empty.
		String trimmedString = null;

		if (!TextUtils.isEmpty(chaine)) {

			int chaineLenght = chaine.length();

			int selectedIndex = 0;
			boolean isTrimmedCharFound = false;

			// Despite its name, isTrimmedCharFound becomes true at the first character that
			// differs from trimmedChar, and selectedIndex then sits one past it. Example: "--ab-"
			// with '-' stops with selectedIndex 3, so firstCharFoundIndex is 2. The backward scan
			// stops with selectedIndex 2, which gives substring(2, 4) = "ab".
			while (!isTrimmedCharFound && selectedIndex < chaineLenght) {

				if (trimmedChar == chaine.charAt(selectedIndex)) {
					isTrimmedCharFound = false;
				}
				else {
					isTrimmedCharFound = true;
				}
				selectedIndex++;
			}

			// Every character equals trimmedChar, so the result is the empty string.
			if (!isTrimmedCharFound) {
				return "";
			}

			int firstCharFoundIndex = selectedIndex - 1;

			selectedIndex = chaineLenght - 1;
			isTrimmedCharFound = false;

			while (!isTrimmedCharFound && selectedIndex >= 0) {

				if (trimmedChar == chaine.charAt(selectedIndex)) {
					isTrimmedCharFound = false;
				}
				else {
					isTrimmedCharFound = true;
				}
				selectedIndex--;
			}

			trimmedString =  chaine.substring(firstCharFoundIndex, selectedIndex + 2);
		}

		return trimmedString;
	}
}
