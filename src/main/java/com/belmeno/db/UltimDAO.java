/*
 * Keeps a set of placemark ids as one persisted string under the "ULTIM_PLACEMARKS" key, with each
 * id wrapped in dashes as "-id-". Saving appends a wrapped id, removing deletes its wrapped text,
 * and listing splits the string back into bare ids.
 */
package com.belmeno.db;

import android.text.TextUtils;

import com.belmeno.common.CommonUtil;

public class UltimDAO {
	
	private static final String START_CHAR = "-";
	private static final String END_CHAR = "--";
	
	public static void saveUltimPlacemark(String id) {
		// The presence check keeps an id from being appended twice.
		if(!existUltimPlacemark(id)){
			String value = DBSaveManager.fetchString("ULTIM_PLACEMARKS", "");
			value += START_CHAR + id + START_CHAR;
			DBSaveManager.saveString("ULTIM_PLACEMARKS", value);
		}
	}
	
	public static boolean existUltimPlacemark(String id) {
		String value = DBSaveManager.fetchString("ULTIM_PLACEMARKS", "");
		
		return value.indexOf(START_CHAR + id + START_CHAR) != -1;
	}
	
	public static boolean checkedUltimPlacemark(String id) {
		String value = DBSaveManager.fetchString("ULTIM_PLACEMARKS", "");
		
		return value.indexOf(START_CHAR + id + START_CHAR) != -1;
	}
	
	public static void removeUltimPlacemark(String id) {
		String value = DBSaveManager.fetchString("ULTIM_PLACEMARKS", "");		
		value = value.replace(START_CHAR + id + START_CHAR, "");
		DBSaveManager.saveString("ULTIM_PLACEMARKS", value);
	}
	
	public static String[] getAllUltimPlacemarks() {
		String value = DBSaveManager.fetchString("ULTIM_PLACEMARKS", "");
		String[] fillUltimList = null;
		if(CommonUtil.isEmptyString(value)) {
			fillUltimList = new String[0];
		} else {
			// entries are stored as "-id-", so adjacent ones are separated by "--"
			fillUltimList = value.split(END_CHAR);
			int size = fillUltimList.length;
			// Splitting "-a--b--c-" gives "-a", "b", "c-", so only the first and last pieces carry
			// a stray dash. A lone "-a-" stays one piece with dashes at both ends.
			if(size == 1) {
				fillUltimList[0] = fillUltimList[0].replaceAll(START_CHAR, "");
			} else if(size > 1) {
				fillUltimList[0] = fillUltimList[0].replaceAll(START_CHAR, "");
				fillUltimList[fillUltimList.length-1] = fillUltimList[fillUltimList.length-1].replaceAll(START_CHAR, "");
			}
		}
		return fillUltimList;
	}
	
	public static String getAllUltimPlacemarksAsString() {
		// Returns an empty string when nothing is stored, since the array is then empty.
		return TextUtils.join(",", getAllUltimPlacemarks());
	}
}
