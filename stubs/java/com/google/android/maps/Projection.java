/*
 * Stand-in for the Google Maps v1 add-on's Projection: turns a GeoPoint into a pixel on the map view.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	/** Sets out (or a new Point when out is null) to the pixel of in and returns it. */
	Point toPixels(GeoPoint in, Point out);
}
