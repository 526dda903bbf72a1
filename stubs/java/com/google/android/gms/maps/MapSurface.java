/*
 * Part of the stand-in for the Google Maps Android API v2: the view of a SupportMapFragment. It
 * draws its GoogleMap plainly: the background colour tells the map type; ground overlays, polygons
 * and polylines are projected (Mercator) around the camera; markers are child ImageViews whose
 * bottom centre sits on their point; an open info window is a box with the marker's title and
 * snippet above it.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

final class MapSurface extends ViewGroup {

	private static final float INFO_TEXT_SIZE = 14;
	private static final float INFO_PADDING = 6;

	GoogleMap map;
	private final Paint paint = new Paint();

	MapSurface(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	/** The pixel of a point, with the camera target at the centre of the view. */
	private PointF toPixels(LatLng point) {
		double size = GoogleMap.TILE_SIZE * Math.pow(2, map.camera.zoom);
		double x = (GoogleMap.worldX(point.longitude) - GoogleMap.worldX(map.camera.target.longitude)) * size;
		double y = (GoogleMap.worldY(point.latitude) - GoogleMap.worldY(map.camera.target.latitude)) * size;
		return new PointF((float) (getWidth() / 2.0 + x), (float) (getHeight() / 2.0 + y));
	}

	private Path toPath(List<LatLng> points) {
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			PointF pixel = toPixels(points.get(i));
			if (i == 0) {
				path.moveTo(pixel.x, pixel.y);
			} else {
				path.lineTo(pixel.x, pixel.y);
			}
		}
		return path;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(unspecified, unspecified);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (GoogleMap.PlacedMarker placed : map.markers) {
			PointF pixel = toPixels(placed.position);
			View view = placed.view;
			int left = Math.round(pixel.x) - view.getMeasuredWidth() / 2;
			int bottom = Math.round(pixel.y);
			view.layout(left, bottom - view.getMeasuredHeight(), left + view.getMeasuredWidth(), bottom);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (GroundOverlayOptions overlay : map.groundOverlays) {
			LatLngBounds bounds = overlay.getBounds();
			Bitmap bitmap = overlay.getImage() != null ? overlay.getImage().getBitmap() : null;
			if (bitmap != null && bounds != null) {
				PointF northWest = toPixels(new LatLng(bounds.northeast.latitude, bounds.southwest.longitude));
				PointF southEast = toPixels(new LatLng(bounds.southwest.latitude, bounds.northeast.longitude));
				paint.reset();
				paint.setAlpha(Math.round((1 - overlay.getTransparency()) * 255));
				canvas.drawBitmap(bitmap, null, new RectF(northWest.x, northWest.y, southEast.x, southEast.y), paint);
			}
		}
		for (PolygonOptions polygon : map.polygons) {
			Path path = toPath(polygon.getPoints());
			path.close();
			paint.reset();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(polygon.getFillColor());
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(polygon.getStrokeWidth());
			canvas.drawPath(path, paint);
		}
		for (PolylineOptions line : map.polylines) {
			paint.reset();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(line.getColor());
			paint.setStrokeWidth(line.getWidth());
			canvas.drawPath(toPath(line.getPoints()), paint);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		GoogleMap.PlacedMarker open = map.infoWindow;
		if (open == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		if (open.title != null) {
			text.append(open.title);
		}
		if (open.snippet != null) {
			text.append(text.length() > 0 ? " - " : "").append(open.snippet);
		}
		if (text.length() == 0) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		paint.reset();
		paint.setAntiAlias(true);
		paint.setTextSize(INFO_TEXT_SIZE * density);
		float padding = INFO_PADDING * density;
		float width = paint.measureText(text.toString()) + 2 * padding;
		float height = paint.getTextSize() + 2 * padding;
		float centreX = (open.view.getLeft() + open.view.getRight()) / 2f;
		RectF box = new RectF(centreX - width / 2, open.view.getTop() - height, centreX + width / 2, open.view.getTop());
		paint.setColor(Color.WHITE);
		canvas.drawRoundRect(box, padding, padding, paint);
		paint.setColor(Color.BLACK);
		canvas.drawText(text.toString(), box.left + padding, box.bottom - padding - paint.descent(), paint);
	}
}
