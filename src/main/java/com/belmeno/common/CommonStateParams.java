/*
 * Holds app-wide mutable settings and shared objects in static fields, so every class reads and
 * writes the same values without passing them around. The flags keep the defaults written here
 * until other code assigns them.
 */
package com.belmeno.common;

import com.belmeno.CatOrPlace;
import com.belmeno.MapOverly;
import com.belmeno.db.DBConnection;

import java.util.List;

public class CommonStateParams {

	public static DBConnection dbConnection;
	public static boolean PERSONALIZE_VISITOR = true;
	public static boolean DEACTIVATE_COMMERCIAL_OFFER_YES = true;
	public static boolean REGISTER_APPLICATION_YES = true;
	public static boolean MAP_SATELLITE = true;
	public static boolean MAP_IN_KM = true;
	public static boolean SEARCH_PERSONALIZE_VISITOR = true;
	public static boolean flyToMe = false;
	public static String phone_resolution = "";
	public static Boolean BELMENO_APP = false;
	public static String app_name = "pritetia";
	/**
	 * Starts as an empty CatOrPlace, not null, unlike the lists and selection below.
	 */
	public static CatOrPlace rootCatOrPlace = new CatOrPlace();
	/**
	 * Both lists stay null until assigned, so readers must check for null.
	 */
	public static List<CatOrPlace > searchList = null;
	public static List<CatOrPlace > bannersList = null;
	/**
	 * 1000 * 60 * 10 = 600,000 milliseconds.
	 */
	public static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 10; //10 min
	public static MapOverly meOverlay = null;
	public static String url = null;
	public static String owner_id = null;
	public static CatOrPlace selectedCat = null;
	public static boolean ENABLE_POWER_DISPLAY = false;
	public static boolean LEAVE_CHECKFOR_PAID = false;
	public static boolean SHOW_ME = false;
	public static boolean TEST_ENVIORNMENT = false;
	public static boolean FROM_LIVE_SHIP_CLICK = false;
	public static boolean BILLING_CONSUME = false;
	public static boolean CHECK_TEST_DATA = false;
	
}
