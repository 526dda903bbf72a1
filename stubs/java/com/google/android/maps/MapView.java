/*
 * Stand-in for the Google Maps v1 add-on's MapView: keeps a centre GeoPoint, a zoom level and its
 * overlays, and draws the overlays plainly over a background whose colour tells map from satellite.
 * A tap goes to the overlays (top first), then to the view's click listener.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends ViewGroup {

	private static final int MAP_COLOR = 0xFFEDE8DC;
	private static final int SATELLITE_COLOR = 0xFF203A2C;

	private static final int MAX_ZOOM = 21;

	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 1;
	private boolean satellite = false;
	private float downX, downY;

	private final Projection projection = new Projection() {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double size = worldSize(zoom);
			double x = (worldX(in.getLongitudeE6()) - worldX(center.getLongitudeE6())) * size;
			double y = (worldY(in.getLatitudeE6()) - worldY(center.getLatitudeE6())) * size;
			out.set((int) Math.round(getWidth() / 2.0 + x), (int) Math.round(getHeight() / 2.0 + y));
			return out;
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setClickable(true);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	/** This stand-in has no zoom controls of its own, so there are none to show or hide. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	int setZoom(int zoomLevel) {
		zoom = Math.max(1, Math.min(MAX_ZOOM, zoomLevel));
		invalidate();
		return zoom;
	}

	/** Whether spans in microdegrees around the centre fit in the view at the zoom level. */
	boolean spanFits(int latSpanE6, int lonSpanE6, int zoomLevel) {
		double size = worldSize(zoomLevel);
		double width = Math.abs(lonSpanE6) / 360e6 * size;
		int lat = center.getLatitudeE6();
		double height = Math.abs(worldY(lat + latSpanE6 / 2) - worldY(lat - latSpanE6 / 2)) * size;
		return width <= getWidth() && height <= getHeight();
	}

	/** Width of the whole world in pixels at a zoom level. */
	private static double worldSize(int zoomLevel) {
		return 256.0 * Math.pow(2, zoomLevel);
	}

	/** Longitude as a fraction of the world's width (Mercator). */
	private static double worldX(int lonE6) {
		return (lonE6 / 1e6 + 180.0) / 360.0;
	}

	/** Latitude as a fraction of the world's height from the top (Mercator). */
	private static double worldY(int latE6) {
		double sin = Math.sin(Math.toRadians(latE6 / 1e6));
		sin = Math.max(-0.9999, Math.min(0.9999, sin));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? SATELLITE_COLOR : MAP_COLOR);
		long when = getDrawingTime();
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false, when);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTapAt(event.getX(), event.getY(), this)) {
						return true;
					}
				}
				performClick();
			}
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
