/*
 * Callback that receives a fetched list of places, in one form with a type constant that marks
 * which kind of fetch produced it.
 */
package com.belmeno.custom;

import com.belmeno.CatOrPlace;

import java.util.List;

public interface DBFetchListener {
	public static final int DEFAULT = 0;
	public static final int BANNER_TYPE = 0;
	public static final int ALL_CATEGORY_PLACEMARK_TYPE = 1;
	public static final int ALL_CHECKBOX_PLACEMARK_TYPE = 2;
	public static final int LIVE_CHECKBOX_PLACEMARK_TYPE = 3;
	public void listFetched(List<CatOrPlace> placeList);
	public void listFetched(List<CatOrPlace> placeList, int type);
}
