/*
 * Draws a place's KML polygon as a filled shape on a legacy MapView and can fit the map to it.
 * Each non-shadow draw calls drawPath, which decodes the bean's colour into a paint. It then fills
 * the path that parseCoordinates builds by projecting every coordinate tuple to screen pixels with
 * the map's current projection. While parsing, convertStringToGeopoint widens the min and max
 * latitude and longitude fields, and zoomAndPan relies on those bounds, so it only gives a
 * sensible view after at least one draw.
 */
package com.belmeno.custom;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.belmeno.CatOrPlace;
import com.belmeno.beans.KMLPolygonBean;

import java.util.ArrayList;

public class PolygonMapOverlay
	extends Overlay
	{
	
	private MapView mapView;
	MapViewer main;
	CatOrPlace place;
	Dialog dialog;
    private ArrayList<GeoPoint> overLayList = new ArrayList<GeoPoint>();
	private KMLPolygonBean kMLPolygonBean;
	private int minLatitude = Integer.MAX_VALUE;
	private int minLongitude = Integer.MAX_VALUE;
	private int maxLatitude = Integer.MIN_VALUE;
	private int maxLongitude = Integer.MIN_VALUE;
	
	public PolygonMapOverlay(MapView mapView, Drawable mDrawableForItem, CatOrPlace item, KMLPolygonBean bean)
	{
		place = item;
		kMLPolygonBean = bean;
		this.mapView = mapView;
		// The map's context must be a MapViewer for this cast to succeed.
		main = (MapViewer)mapView.getContext();
	}
 	/**
 	 * Returning true from this draw variant asks the map to draw again right away.
 	 */
 	public boolean draw(Canvas canvas, MapView mv, boolean shadow, long when)
	{
		super.draw(canvas, mv, shadow); 
		if (!shadow) drawPath(mv, canvas);
        return true;
	}
	 
	public void drawPath(MapView mv, Canvas canvas) 
	{
		Paint mPaint = new Paint();
		mPaint.setDither(true);
		// KML colours are stored as aabbggrr, so red and blue are swapped
		int color = Color.parseColor("#"+kMLPolygonBean.polyColor);
		// Example: "7f0000ff" yields alpha 0x7f and red 0xff with blue and green 0, though
		// setAlpha below then fixes the paint's alpha at 100.
		int alpha = (color >> 24) & 0xff;
		int blue = (color >> 16) & 0xff;
		int green = (color >> 8 ) & 0xff;
		int red = (color >> 0 ) & 0xff;
		mPaint.setColor(Color.argb(alpha,red,green, blue));
		mPaint.setAlpha(100);
		mPaint.setStyle(Paint.Style.FILL);

		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(20f);
		
		// Each draw parses the points into overLayList afresh.
		canvas.drawPath(parseCoordinates(), mPaint);
	}
	
	public Path parseCoordinates() 
	{
		// Coordinate tuples are separated by white space
		String coords = kMLPolygonBean.coordinates.trim();
		String[] arr = coords.split("\\s+");
		int size = arr.length;
		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		
		Point p1 = new Point();
		Point p2 = new Point();
		GeoPoint presentPoint = convertStringToGeopoint(arr[0]);
		GeoPoint startpoint = presentPoint;
		// Pixels depend on the current pan and zoom, which is why the path is rebuilt on every
		// draw rather than kept.
		Projection projection = mapView.getProjection();
		projection.toPixels(presentPoint, p1);
		// Cleared so that repeated draws leave only the current ring's points.
		overLayList.clear();
		overLayList.add(presentPoint);
		// The last tuple is skipped as the ring's repeat of the first; with fewer than three
		// tuples the loop draws no segment.
		for (int i = 1; i<size-1; i++) 
		{
			p2 = new Point();
			presentPoint = convertStringToGeopoint(arr[i]);
			overLayList.add(presentPoint);
			projection.toPixels(presentPoint, p2);
			if (i==1) path.moveTo(p1.x,p1.y);
			path.lineTo(p2.x,p2.y);
		}
		// The ring is brought back to the first point's pixels before close() finishes the
		// contour.
		projection.toPixels(startpoint, p2);		
		path.lineTo(p2.x,p2.y);
		path.close(); 
		return path;
	}
	
	private GeoPoint convertStringToGeopoint(String str)
	{
		// Points are given as "longitude,latitude" in degrees; GeoPoint takes microdegrees
		String[] pnt = str.split(",");
		int lat = (int) (Double.parseDouble(pnt[1]) * 1E6);
		int lon = (int) (Double.parseDouble(pnt[0]) * 1E6);
		// The bounds are never reset, so repeated parses of the same ring leave them unchanged.
		if (lat < this.minLatitude) this.minLatitude = lat;
		if (this.maxLatitude < lat) this.maxLatitude = lat;
		if (lon < this.minLongitude) this.minLongitude = lon;
		if (this.maxLongitude < lon) this.maxLongitude = lon;
		return  new GeoPoint(lat, lon);
	}
	
	public void zoomAndPan() {
		MapController mMapController = mapView.getController();
		// Example: latitudes from 10000000 to 20000000 and longitudes from 5000000 to 6000000 give
		// a span of 10000000 by 1000000 and a centre of (15000000, 5500000). Before any point is
		// parsed the fields still hold the Integer extremes, so call this only after a draw.
		mMapController.zoomToSpan(this.maxLatitude - this.minLatitude,
				this.maxLongitude - this.minLongitude);
		mMapController.animateTo(new GeoPoint((this.maxLatitude + this.minLatitude) / 2,
				(this.maxLongitude + this.minLongitude) / 2 ));
	}
}
