/*
 * Stand-in for the Google Maps v1 add-on's MapActivity: the Activity that shows a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** Whether the activity shows a route (the maps licence asks it). */
	protected abstract boolean isRouteDisplayed();
}
