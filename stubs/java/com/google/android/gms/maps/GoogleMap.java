/*
 * Stand-in for the Google Maps Android API v2's GoogleMap: keeps what the app adds (markers,
 * polylines, polygons, ground overlays), the camera and the map type, and has MapSurface draw them
 * plainly. Each marker is an ImageView on the map view, described by its snippet (or title) and
 * clickable; a click goes to the OnMarkerClickListener.
 */
package com.google.android.gms.maps;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	/** Background of the map view for MAP_TYPE_SATELLITE, and for any other type. */
	static final int SATELLITE_COLOR = 0xFF203A2C;
	static final int NORMAL_COLOR = 0xFFEDE8DC;
	/** Width of the whole world in pixels at zoom 0; each zoom level doubles it. */
	static final double TILE_SIZE = 256;
	private static final float MIN_ZOOM = 2;
	private static final float MAX_ZOOM = 21;
	private static final int DOT_SIZE = 16;
	private static final int DOT_COLOR = 0xFFE53935;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		/** Returning false lets the map centre on the marker and open its info window. */
		boolean onMarkerClick(Marker marker);
	}

	/** A marker on the map: what it was made from and its view. */
	static final class PlacedMarker {
		LatLng position;
		String title;
		String snippet;
		ImageView view;
		Marker marker;
	}

	private final MapSurface surface;
	final List<PlacedMarker> markers = new ArrayList<PlacedMarker>();
	final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	final List<PolygonOptions> polygons = new ArrayList<PolygonOptions>();
	final List<GroundOverlayOptions> groundOverlays = new ArrayList<GroundOverlayOptions>();
	/** The marker whose info window is open, or null. */
	PlacedMarker infoWindow;
	CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
	private final UiSettings uiSettings = new UiSettings();
	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerClickListener markerClickListener;

	GoogleMap(MapSurface surface) {
		this.surface = surface;
		surface.map = this;
		setMapType(MAP_TYPE_NORMAL);
	}

	public Marker addMarker(MarkerOptions options) {
		if (options.getPosition() == null) {
			throw new IllegalArgumentException("no position is specified");
		}
		final PlacedMarker placed = new PlacedMarker();
		placed.position = options.getPosition();
		placed.title = options.getTitle();
		placed.snippet = options.getSnippet();
		placed.marker = new Marker(placed.snippet, new Runnable() {
			@Override
			public void run() {
				removeMarker(placed);
			}
		}, new Runnable() {
			@Override
			public void run() {
				showInfoWindow(placed);
			}
		});
		placed.view = new ImageView(surface.getContext());
		BitmapDescriptor icon = options.getIcon();
		if (icon != null && icon.getBitmap() != null) {
			placed.view.setImageBitmap(icon.getBitmap());
		} else {
			ShapeDrawable dot = new ShapeDrawable(new OvalShape());
			dot.setIntrinsicWidth(DOT_SIZE);
			dot.setIntrinsicHeight(DOT_SIZE);
			dot.getPaint().setColor(DOT_COLOR);
			placed.view.setImageDrawable(dot);
		}
		placed.view.setContentDescription(placed.snippet != null ? placed.snippet : placed.title);
		placed.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickMarker(placed);
			}
		});
		markers.add(placed);
		surface.addView(placed.view);
		return placed.marker;
	}

	/**
	 * Returns nothing here; the Maps API returns a Polyline the caller can change or remove later.
	 */
	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
		surface.invalidate();
	}

	public void addPolygon(PolygonOptions options) {
		polygons.add(options);
		surface.invalidate();
	}

	public void addGroundOverlay(GroundOverlayOptions options) {
		groundOverlays.add(options);
		surface.invalidate();
	}

	/** Removes every marker, line, shape and ground overlay. */
	public void clear() {
		for (PlacedMarker placed : markers) {
			surface.removeView(placed.view);
		}
		markers.clear();
		polylines.clear();
		polygons.clear();
		groundOverlays.clear();
		infoWindow = null;
		surface.invalidate();
	}

	public void moveCamera(CameraUpdate update) {
		setCamera(update.apply(camera, surface.getWidth(), surface.getHeight()));
	}

	/** Moves at once, as moveCamera does. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** The background colour tells the type: satellite, or map for any other type. */
	public void setMapType(int type) {
		surface.setBackgroundColor(type == MAP_TYPE_SATELLITE ? SATELLITE_COLOR : NORMAL_COLOR);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** The stand-in map has no indoor maps, so they cannot be enabled. */
	public boolean setIndoorEnabled(boolean enabled) {
		return false;
	}

	private void setCamera(CameraPosition position) {
		camera = CameraPosition.fromLatLngZoom(position.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)));
		surface.requestLayout();
		surface.invalidate();
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
		}
	}

	private void clickMarker(PlacedMarker placed) {
		if (markerClickListener != null && markerClickListener.onMarkerClick(placed.marker)) {
			return;
		}
		setCamera(CameraPosition.fromLatLngZoom(placed.position, camera.zoom));
		showInfoWindow(placed);
	}

	private void removeMarker(PlacedMarker placed) {
		markers.remove(placed);
		surface.removeView(placed.view);
		if (infoWindow == placed) {
			infoWindow = null;
		}
		surface.invalidate();
	}

	private void showInfoWindow(PlacedMarker placed) {
		if (markers.contains(placed)) {
			infoWindow = placed;
			surface.invalidate();
		}
	}

	/** Longitude as a fraction of the world's width (Mercator). */
	static double worldX(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	/** Latitude as a fraction of the world's height from the top (Mercator). */
	static double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		sin = Math.max(-0.9999, Math.min(0.9999, sin));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	/** The latitude at a fraction of the world's height; the inverse of worldY. */
	static double latitudeAt(double worldY) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
	}
}
