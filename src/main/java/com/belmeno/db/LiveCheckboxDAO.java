/*
 * Keeps the set of checked live boat category ids as one string in DBSaveManager under
 * LIVE_CHECKBOX_PLACEMARKS, plus a separate flag for the parent checkbox. Each id is wrapped in
 * dashes and appended, so the string looks like "-3--7--12-". Membership tests search for the
 * dash-wrapped id, and adding or removing appends or cuts that token. getAllCheckboxs splits the
 * string back into plain ids, which are then used in SQL.
 */
package com.belmeno.db;

import android.text.TextUtils;

import com.belmeno.common.CommonUtil;

public class LiveCheckboxDAO {

    public static void saveCheckbox(String checkboxkId) {
        // Skipping ids that are already present keeps each id stored once, so a single replace in
        // removeCheckbox clears it.
        if (!existCheckbox(checkboxkId)) {
            String placemarkList = DBSaveManager.fetchString(
                    "LIVE_CHECKBOX_PLACEMARKS", "");
            placemarkList += "-" + checkboxkId + "-";

            DBSaveManager.saveString("LIVE_CHECKBOX_PLACEMARKS",
                    placemarkList);
        }
    }

    public static void setParentSelected(boolean toggle) {
        DBSaveManager
                .saveBoolean("LIVE_PARENT_CHECKBOX_SELECTED", toggle);
    }

    public static boolean isParentSelected() {
        return DBSaveManager.fetchBoolean(
                "LIVE_PARENT_CHECKBOX_SELECTED", false);
    }

    public static boolean existCheckbox(String checkboxkId) {
        String placemarkList = DBSaveManager.fetchString(
                "LIVE_CHECKBOX_PLACEMARKS", "");
        // Wrapping the id in dashes stops partial matches: "-2-" is not found in "-12-".
        return placemarkList.indexOf("-" + checkboxkId + "-") != -1;
    }

    public static boolean existNotCheckbox(String checkboxkId) {
        String placemarkList = DBSaveManager.fetchString(
                "LIVE_CHECKBOX_PLACEMARKS", "");
        return placemarkList.indexOf("-" + checkboxkId + "-") == -1;
    }

    public static void removeCheckbox(String checkboxkId) {
        // The double negation means the id is present.
        if (!existNotCheckbox(checkboxkId)) {
            String placemarkList = DBSaveManager.fetchString(
                    "LIVE_CHECKBOX_PLACEMARKS", "");
            placemarkList = placemarkList
                    .replace("-" + checkboxkId + "-", "");
            DBSaveManager.saveString("LIVE_CHECKBOX_PLACEMARKS",
                    placemarkList);
        }
    }

    public static void removeAllCheckbox() {
        DBSaveManager.saveString("LIVE_CHECKBOX_PLACEMARKS", "");
    }

    public static String[] getAllCheckboxs() {
        String[] ids;
        String placemarkList = DBSaveManager.fetchString(
                "LIVE_CHECKBOX_PLACEMARKS", "");
        if (CommonUtil.isEmptyString(placemarkList)) {
            // An empty store yields an empty array, so getAllCheckboxsAsString returns an empty
            // string.
            ids = new String[0];
        } else {
            // Splitting "-3--7--12-" on "--" gives "-3", "7" and "12-". Only the first and last
            // pieces keep a stray dash, so only those are stripped. A single stored id "-7-" gives
            // one piece, "-7-", which becomes "7".
            ids = placemarkList.split("--");
            int length = ids.length;
            if (length == 1) {
                ids[0] = ids[0].replaceAll("-", "");
            } else if (length > 1) {
                ids[0] = ids[0].replaceAll("-", "");
                ids[length - 1] = ids[length - 1].replaceAll("-", "");
            }
        }
        return ids;
    }

    public static String getAllCheckboxsAsString() {
        return TextUtils.join(",", getAllCheckboxs());
    }
}
