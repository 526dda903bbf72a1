/*
 * Stand-in for the Google Maps Android API v2's BitmapDescriptor: the image of a marker or ground
 * overlay.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** For the stand-in map, which draws it. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
