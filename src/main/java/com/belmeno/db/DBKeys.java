/*
 * Names the SharedPreferences keys read and written through DBSaveManager, such as the two
 * dash-wrapped id lists used by BookmarkDAO and CheckboxDAO. Each constant's value is the literal
 * stored key, so changing a value leaves data saved under the old name unread.
 */
package com.belmeno.db;

/**
 * contains all the Application level keys that identify the saved db entries
 * 
 */
public class DBKeys {
	public static final String REGISTER_APPLICATION_YES = "REGISTER_APPLICATION_YES";
	public static final String DEACTIVATE_COMMERCIAL_OFFER_YES = "DEACTIVATE_COMMERCIAL_OFFER_YES";
	public static final String PERSONALIZE_VISITOR = "PERSONALIZE_VISITOR";
	public static final String ULTIM_PLACEMARKS = "ULTIM_PLACEMARKS";
	public static final String BOOKMARED_PLACEMARKS = "BOOKMARED_PLACEMARKS";
	public static final String CHECKBOX_PLACEMARKS = "CHECKBOX_PLACEMARKS";
	public static final String LIVE_CHECKBOX_PLACEMARKS = "LIVE_CHECKBOX_PLACEMARKS";
	public static final String LIVE_PARENT_CHECKBOX_SELECTED = "LIVE_PARENT_CHECKBOX_SELECTED";

	public static final String ONE_TIME_SHOW_SCREEN = "ONE_TIME_SHOW_SCREEN";
	/**
	 * BookmarkDAO and CheckboxDAO write "-" inline rather than using this constant, so changing it
	 * alone does not change their stored format.
	 */
	public static final String DELIMITER = "-";
	public static final String MAP_SATELLITE = "MAP_SATELLITE";
	public static final String MAP_IN_KM = "MAP_IN_KM";

	public static final String EUROS_PURCHASED = "EUROS_PURCHASED";
	public static final String PURCHASE_COMPLETED = "PURCHASE_COMPLETED";

}
