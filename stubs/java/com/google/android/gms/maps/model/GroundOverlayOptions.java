/*
 * Stand-in for the Google Maps Android API v2's GroundOverlayOptions: an image laid over a box of the
 * map.
 */
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {

	private BitmapDescriptor image;
	private LatLngBounds bounds;
	private float transparency = 0;

	public GroundOverlayOptions image(BitmapDescriptor image) {
		this.image = image;
		return this;
	}

	public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
		this.bounds = bounds;
		return this;
	}

	/** 0 is opaque, 1 is invisible. */
	public GroundOverlayOptions transparency(float transparency) {
		this.transparency = transparency;
		return this;
	}

	public BitmapDescriptor getImage() {
		return image;
	}

	public LatLngBounds getBounds() {
		return bounds;
	}

	public float getTransparency() {
		return transparency;
	}
}
