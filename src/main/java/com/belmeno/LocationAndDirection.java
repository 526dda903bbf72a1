/*
 * Reads the device's last known position once, at construction, trying GPS first and the network
 * provider second, and keeps it in degrees. The map methods turn that position into microdegrees
 * to place one shared marker on the map held by MapViewer or to move that map to it. Both need
 * that map to exist.
 */
package com.belmeno;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;

import com.pritetia.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.belmeno.common.CommonStateParams;
import com.belmeno.custom.MapViewer;

import java.util.List;

/**
 * The last position Android knows (GPS, then network), and the "me" marker on MapViewer's map.
 */
public class LocationAndDirection {

	public boolean locationAccess = false;
	public double lat;
	public double lon;

	private Activity activity;
	private boolean onMap;

	public LocationAndDirection(Activity activity) {
		this(activity, true);
	}

	public LocationAndDirection(Activity activity, boolean onMap) {
		this.activity = activity;
		this.onMap = onMap;
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (loc == null) {
			loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		// With neither provider holding a fix, locationAccess stays false and lat and lon stay 0.
		if (loc != null) {
			lat = loc.getLatitude();
			lon = loc.getLongitude();
			locationAccess = true;
		}
	}

	/**
	 * Puts the "me" marker on MapViewer's map, in place of an earlier one.
	 */
	public void showMe() {
		List<Overlay> overlays = MapViewer.map.getOverlays();
		// The marker lives in shared state, so removing the old one first keeps a single marker
		// even when several screens call this.
		if (CommonStateParams.meOverlay != null) {
			overlays.remove(CommonStateParams.meOverlay);
		}
		Drawable drawable = activity.getResources().getDrawable(R.drawable.www_vr_map_me);
		CommonStateParams.meOverlay = new MapOverly(MapViewer.map, drawable, null);
		CommonStateParams.meOverlay.addOverlayItem(new OverlayItem(getGeoPoint(), "ME", null));
		overlays.add(CommonStateParams.meOverlay);
		MapViewer.map.invalidate();
	}

	/**
	 * Moves MapViewer's map to the position.
	 */
	public void flyTo() {
		MapViewer.map.getController().animateTo(getGeoPoint());
	}

	private GeoPoint getGeoPoint() {
		// Converts to microdegrees. The cast truncates, so a latitude of 47.6543219 becomes
		// 47654321.
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}

}
