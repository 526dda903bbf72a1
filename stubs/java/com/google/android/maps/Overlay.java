/*
 * Stand-in for the Google Maps v1 add-on's Overlay: something a MapView draws over its map and
 * offers touches and taps to.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Called by MapView on each frame; draws through draw(Canvas, MapView, boolean). */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	/** Returning true keeps the touch from the overlays below and from the map. */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}

	/** A tap at pixel (x, y) of the map; true when this overlay took it. */
	boolean onTapAt(float x, float y, MapView mapView) {
		return false;
	}
}
