/*
 * Holds one KML polygon bean for a place and turns its data into content for a GoogleMap. drawPath
 * decodes the bean's colour and adds a filled polygon to the map given at construction.
 * parseCoordinates splits the bean's coordinate text into GeoPoints and collects them in
 * overLayList, and each point passes through convertStringToGeopoint, which widens the latitude
 * and longitude bounds. The bounds fields start at the Integer extremes, move only as points are
 * parsed and are never reset.
 */
package com.belmeno.custom;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.belmeno.CatOrPlace;
import com.belmeno.beans.KMLPolygonBean;

import java.util.ArrayList;

public class NewPolygonMapOverlay
	{


    private GoogleMap googleMap;
    CatOrPlace place;
	Dialog dialog;
    /**
     * Grows with every parseCoordinates call, since it is never cleared; a second call appends the
     * same points again.
     */
    private ArrayList<GeoPoint> overLayList = new ArrayList<GeoPoint>();
	private KMLPolygonBean kMLPolygonBean;
	/**
	 * Running bounds in microdegrees; the MAX and MIN start values let the first parsed point set
	 * both ends.
	 */
	private int minLatitude = Integer.MAX_VALUE;
	private int minLongitude = Integer.MAX_VALUE;
	private int maxLatitude = Integer.MIN_VALUE;
	private int maxLongitude = Integer.MIN_VALUE;

    public NewPolygonMapOverlay(GoogleMap map, Drawable mDrawableForItem, CatOrPlace item, KMLPolygonBean polyBean)
	{
        place = item;
		kMLPolygonBean = polyBean;
        googleMap = map;
	}
 	
	public void drawPath(MapView mv)
	{
		Paint mPaint = new Paint();
		mPaint.setDither(true);
		// KML colours are stored as aabbggrr, so red and blue are swapped
		int color = Color.parseColor("#"+kMLPolygonBean.polyColor);
		// Example: polyColor "7f0000ff" parses to 0x7f0000ff, giving alpha 0x7f, blue 0x00, green
		// 0x00 and red 0xff, so argb builds a half-transparent red.
		int alpha = (color >> 24) & 0xff;
		int blue = (color >> 16) & 0xff;
		int green = (color >> 8 ) & 0xff;
		int red = (color >> 0 ) & 0xff;
		mPaint.setColor(Color.argb(alpha,red,green, blue));
		// Overrides the decoded alpha on the paint only; the polygon fill set on rectOptions still
		// uses the decoded alpha.
		mPaint.setAlpha(100);
		mPaint.setStyle(Paint.Style.FILL);

		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(20f);

        // The ring is built from fixed coordinates, not from the bean, and repeats its first
        // vertex as the last to close it.
        PolygonOptions rectOptions = new PolygonOptions()
                .add(new LatLng(37.35, -122.0),
                        new LatLng(37.45, -122.0),
                        new LatLng(37.45, -122.2),
                        new LatLng(37.35, -122.2),
                        new LatLng(37.35, -122.0));

        rectOptions.fillColor(Color.argb(alpha, red, green, blue));

        // Each call adds one more polygon to googleMap.
        googleMap.addPolygon(rectOptions);
	}
	
	public Path parseCoordinates()
	{
		// Coordinate tuples are separated by white space
		String coords = kMLPolygonBean.coordinates.trim();
		// Splitting on runs of white space lets tuples be separated by spaces, tabs or newlines;
		// an empty string still yields one empty tuple, whose missing second field makes the
		// conversion throw.
		String[] arr = coords.split("\\s+");
		int size = arr.length;
		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);

		Point p1 = new Point();
		Point p2 = new Point();
		GeoPoint presentPoint = convertStringToGeopoint(arr[0]);
		overLayList.add(presentPoint);
		// The last tuple is skipped; it repeats the first, as a KML ring ends where it starts.
		for (int i = 1; i<size-1; i++)
		{
			p2 = new Point();
			presentPoint = convertStringToGeopoint(arr[i]);
			overLayList.add(presentPoint);
			// With fewer than three tuples the loop body never runs, so the path gets no moveTo
			// from it.
			if (i==1) path.moveTo(p1.x,p1.y);
			path.lineTo(p2.x,p2.y);
		}
		path.lineTo(p2.x,p2.y);
		path.close();
		return path;
	}

	private GeoPoint convertStringToGeopoint(String str)
	{
		// Points are given as "longitude,latitude" in degrees; GeoPoint takes microdegrees
		String[] pnt = str.split(",");
		// Example: "151.2,-33.8" gives lat -33800000 and lon 151200000, and the cast truncates
		// toward zero; a tuple without a comma throws ArrayIndexOutOfBoundsException and a
		// non-numeric one throws NumberFormatException.
		int lat = (int) (Double.parseDouble(pnt[1]) * 1E6);
		int lon = (int) (Double.parseDouble(pnt[0]) * 1E6);
		// Each parsed point widens the running bounding box, so the box covers every point parsed
		// so far, across calls.
		if (lat < this.minLatitude) this.minLatitude = lat;
		if (this.maxLatitude < lat) this.maxLatitude = lat;
		if (lon < this.minLongitude) this.minLongitude = lon;
		if (this.maxLongitude < lon) this.maxLongitude = lon;
		return  new GeoPoint(lat, lon);
	}

	public void zoomAndPan() {
	}


}
