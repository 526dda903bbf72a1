/*
 * Keeps checked placemark ids in one preference string under CHECKBOX_PLACEMARKS, using the same
 * dash-wrapped "-id-" format as bookmarks. Unlike the bookmark list, saving first tests for the id
 * and removal first tests that it is present, so an id added only through saveCheckbox appears
 * once. The list readers use fetchString_list, which in DBSaveManager reads the same stored value
 * as fetchString.
 */
package com.belmeno.db;

import android.text.TextUtils;

import com.belmeno.common.CommonUtil;

public class CheckboxDAO {

	public static void saveCheckbox(String checkboxkId) {
		// Adding only when absent keeps a single copy of each id, so a later replace removes
		// exactly that entry.
		if (!existCheckbox(checkboxkId)) {
			String placemarks = DBSaveManager.fetchString(
					DBKeys.CHECKBOX_PLACEMARKS, "");
			placemarks += "-" + checkboxkId + "-";
			DBSaveManager.saveString(DBKeys.CHECKBOX_PLACEMARKS, placemarks);
		}
	}

	public static boolean existCheckbox(String checkboxkId) {
		String placemarks = DBSaveManager.fetchString(
				DBKeys.CHECKBOX_PLACEMARKS, "");
		// The wrapped form stops "4" from matching inside "-42-".
		return placemarks.indexOf("-" + checkboxkId + "-") != -1;
	}

	public static boolean existCheckbox_list(String checkboxkId) {
		// Same test as existCheckbox, read through fetchString_list.
		String placemarks = DBSaveManager.fetchString_list(
				DBKeys.CHECKBOX_PLACEMARKS, "");
		return placemarks.indexOf("-" + checkboxkId + "-") != -1;
	}
	
	public static boolean existNotCheckbox(String checkboxkId) {
		String placemarks = DBSaveManager.fetchString(
				DBKeys.CHECKBOX_PLACEMARKS, "");
		// The inverse of existCheckbox: true when the wrapped id is absent, including when nothing
		// has been stored yet.
		return placemarks.indexOf("-" + checkboxkId + "-") == -1;
	}
	
	public static void removeCheckbox(String checkboxkId) {
		// Double negation: the write happens only when the id is present, so removing an unknown
		// id causes no commit.
		if (!existNotCheckbox(checkboxkId)) {
			String placemarks = DBSaveManager.fetchString(
					DBKeys.CHECKBOX_PLACEMARKS, "");
			placemarks = placemarks.replace("-" + checkboxkId + "-", "");
			DBSaveManager.saveString(DBKeys.CHECKBOX_PLACEMARKS, placemarks);
		}
	}

	/**
	 * Splits the stored "-id1--id2-" string into the checked ids.
	 */
	public static String[] getAllCheckboxs() {
		String placemarks = DBSaveManager.fetchString_list(
				DBKeys.CHECKBOX_PLACEMARKS, "");
		String[] placemarksUnparsed;
		if (CommonUtil.isEmptyString(placemarks)) {
			placemarksUnparsed = new String[] {};
		} else {
			// Example: "-3--7-" splits into "-3" and "7-", and the dash stripping below turns them
			// into "3" and "7"; an empty string returns an empty array.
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

	public static String getAllCheckboxsAsString() {
		// Comma-joined ids, for example "3,7".
		return TextUtils.join(",", getAllCheckboxs());
	}

}
