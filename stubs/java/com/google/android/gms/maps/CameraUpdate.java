/*
 * Stand-in for the Google Maps Android API v2's CameraUpdate: a move of the camera, made by
 * CameraUpdateFactory and applied by GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	private final LatLng target;
	private final float zoom;
	private final float zoomBy;
	private final LatLngBounds bounds;
	private final int padding;

	/** A null target or a NaN zoom keeps the current one; zoomBy is added to the zoom. */
	CameraUpdate(LatLng target, float zoom, float zoomBy, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
		this.bounds = bounds;
		this.padding = padding;
	}

	/** The camera after this update, for a map view of width x height pixels. */
	CameraPosition apply(CameraPosition current, int width, int height) {
		if (bounds != null) {
			if (width == 0 || height == 0) {
				throw new IllegalStateException("Map size can't be 0: the map view has not been laid out yet.");
			}
			double west = GoogleMap.worldX(bounds.southwest.longitude);
			double east = GoogleMap.worldX(bounds.northeast.longitude);
			double north = GoogleMap.worldY(bounds.northeast.latitude);
			double south = GoogleMap.worldY(bounds.southwest.latitude);
			// The largest zoom at which the box, inside the padding, fits both ways.
			double fitX = Math.max(1, width - 2 * padding) / (GoogleMap.TILE_SIZE * Math.max(east - west, 1e-12));
			double fitY = Math.max(1, height - 2 * padding) / (GoogleMap.TILE_SIZE * Math.max(south - north, 1e-12));
			float fitZoom = (float) (Math.log(Math.min(fitX, fitY)) / Math.log(2));
			LatLng middle = new LatLng(GoogleMap.latitudeAt((north + south) / 2),
					(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
			return CameraPosition.fromLatLngZoom(middle, fitZoom);
		}
		LatLng newTarget = target != null ? target : current.target;
		float newZoom = (Float.isNaN(zoom) ? current.zoom : zoom) + zoomBy;
		return CameraPosition.fromLatLngZoom(newTarget, newZoom);
	}
}
