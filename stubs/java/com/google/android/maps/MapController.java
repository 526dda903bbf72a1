/*
 * Stand-in for the Google Maps v1 add-on's MapController: moves and zooms its MapView (at once, with
 * no animation).
 */
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	/** Returns the zoom level set, which is kept between 1 and the map's maximum. */
	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}

	public boolean zoomIn() {
		int before = mapView.getZoomLevel();
		return mapView.setZoom(before + 1) != before;
	}

	public boolean zoomOut() {
		int before = mapView.getZoomLevel();
		return mapView.setZoom(before - 1) != before;
	}

	/** Zooms to the closest level at which the spans (in microdegrees) fit the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = mapView.getMaxZoomLevel();
		while (zoom > 1 && !mapView.spanFits(latSpanE6, lonSpanE6, zoom)) {
			zoom--;
		}
		mapView.setZoom(zoom);
	}
}
