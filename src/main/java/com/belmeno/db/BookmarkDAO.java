/*
 * Keeps bookmarked placemark ids in one preference string under BOOKMARED_PLACEMARKS, each id
 * wrapped in dashes, so saving "a" then "b" stores "-a--b-". Saving appends a wrapped id, the
 * exist check searches for it as a substring, removal replaces it with nothing, and
 * getAllPlacemarks splits the string back into plain ids.
 */
package com.belmeno.db;

import android.text.TextUtils;

import com.belmeno.common.CommonUtil;

public class BookmarkDAO {

	public static void savePlacemark(String placemarkId) {
		String placemarks = DBSaveManager.fetchString(
				DBKeys.BOOKMARED_PLACEMARKS, "");
		// Nothing checks for an existing entry here, so saving the same id twice stores it twice,
		// and removePlacemark's replace then deletes both copies at once.
		placemarks += "-" + placemarkId + "-";
		DBSaveManager.saveString(DBKeys.BOOKMARED_PLACEMARKS, placemarks);
	}

	public static boolean existPlacemark(String placemarkId) {
		String placemarks = DBSaveManager.fetchString(
				DBKeys.BOOKMARED_PLACEMARKS, "");
		// Searching for the wrapped form keeps "1" from matching inside "-12-".
		return placemarks.indexOf("-" + placemarkId + "-") != -1;
	}

	public static void removePlacemark(String placemarkId) {
		String placemarks = DBSaveManager.fetchString(
				DBKeys.BOOKMARED_PLACEMARKS, "");
		placemarks = placemarks.replace("-" + placemarkId + "-", "");
		DBSaveManager.saveString(DBKeys.BOOKMARED_PLACEMARKS, placemarks);
	}

	/**
	 * Splits the stored "-id1--id2-" string into the bookmarked ids.
	 */
	public static String[] getAllPlacemarks() {
		String placemarks = DBSaveManager.fetchString(
				DBKeys.BOOKMARED_PLACEMARKS, "");
		String[] placemarksUnparsed;
		if (CommonUtil.isEmptyString(placemarks)) {
			placemarksUnparsed = new String[] {};
		} else {
			// Example: "-a--b--c-" splits into "-a", "b", "c-"; only the first and last pieces
			// keep a dash, which the next steps strip. A single "-a-" gives one piece, stripped to
			// "a".
			placemarksUnparsed = placemarks.split("--");
			int size = placemarksUnparsed.length;
			if (size == 1) {
				placemarksUnparsed[0] = placemarksUnparsed[0].replaceAll("-",
						"");
			} else if (size > 1) {
				placemarksUnparsed[0] = placemarksUnparsed[0].replaceAll("-",
						"");
				placemarksUnparsed[size - 1] = placemarksUnparsed[size - 1]
						.replaceAll("-", "");
			}
		}
		return placemarksUnparsed;
	}

	public static String getAllPlacemarksAsString() {
		// Joins the parsed ids with commas, for example "a,b"; empty storage gives an empty
		// string.
		return TextUtils.join(",", getAllPlacemarks());
	}

}
