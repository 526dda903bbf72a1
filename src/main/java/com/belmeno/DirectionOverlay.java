/*
 * Map overlay that joins the route's points, in list order, into one stroked path, drawn only on
 * the non-shadow pass.
 */
package com.belmeno;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.List;

/**
 * Draws a route as a line through its points.
 */
public class DirectionOverlay extends Overlay {

	private List<GeoPoint> points;

	public DirectionOverlay(List<GeoPoint> points) {
		this.points = points;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		// The map draws each overlay twice, once for shadows; the route has no shadow, so it is
		// drawn only once.
		if (shadow) {
			return;
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xff0000ff);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);

		Projection projection = mapView.getProjection();
		Path path = new Path();
		Point p = new Point();
		// Needs at least one point. The first point starts the path and each later one adds a
		// segment. Points are converted to screen pixels on every draw, so the line follows
		// panning and zoom.
		projection.toPixels(points.get(0), p);
		path.moveTo(p.x, p.y);
		for (int i = 1; i < points.size(); i++) {
			projection.toPixels(points.get(i), p);
			path.lineTo(p.x, p.y);
		}
		canvas.drawPath(path, paint);
	}

}
