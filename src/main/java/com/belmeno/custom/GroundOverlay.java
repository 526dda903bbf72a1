/*
 * Draws an image over a map area given as north, south, east and west edges in a KMLPolygonBean,
 * with a faint one-pixel border around it. The constructor builds a GroundOverlayData, which
 * projects the corners to screen pixels and starts a background download of the image at the
 * bean's href. Each non-shadow draw projects the corners again for the current view, draws the
 * image into that box once the download has set it, then the border. The bitmap field is shared
 * between the download thread and drawing, so the image simply appears on a later draw.
 */
package com.belmeno.custom;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.belmeno.CatOrPlace;
import com.belmeno.beans.KMLPolygonBean;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class GroundOverlay extends Overlay
{
	private ArrayList<GeoPoint> overLayList = new ArrayList<GeoPoint>();
	private Paint					 	bitmapPaint = new Paint();
    private final int strokeWidth = 1;
	
    private MapView mapView = null;
	private KMLPolygonBean kMLPolygonBean;
	private GroundOverlayData groundOverlayData;
	
	CatOrPlace place;
	
	Dialog dialog;
	
	MapViewer main;
	
	private Paint borderPaint = new Paint();


	public GroundOverlay(MapView mapView, Drawable defaultMarker, CatOrPlace place, KMLPolygonBean kMLPolygonBean)
	{
		
		this.place = place;
		this.kMLPolygonBean = kMLPolygonBean;
		this.mapView = mapView;
		this.main = (MapViewer)mapView.getContext();
		// mapView must be set before GroundOverlayData is built, because its constructor reads the
		// map's projection.
		groundOverlayData = new GroundOverlayData(kMLPolygonBean);
		
		borderPaint.setStrokeWidth(strokeWidth);
		borderPaint.setColor(Color.BLACK);
		// Alpha 20 of 255 makes the black border very faint.
		borderPaint.setAlpha(20);
		
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	public void draw(Canvas canvas, MapView mv, boolean shadow)
	{
		super.draw( canvas ,  mv , shadow);
		
		if (!shadow) drawPath(mv, canvas);
	}
	
	public void drawPath( MapView mv, Canvas canvas ) 
	{
		groundOverlayData.reProject();
		// Screen y grows downward, so the north-west pixel is the top-left corner and the
		// south-east pixel the bottom-right.
		Rect bitmapRect = new Rect(groundOverlayData.northWest.x, groundOverlayData.northWest.y, groundOverlayData.southEast.x, groundOverlayData.southEast.y);
		
		// Draws nothing until the download has set a bitmap, or once it is recycled; a null source
		// rect scales the whole image into the box.
		if(groundOverlayData.bitmap != null && groundOverlayData.bitmap.isRecycled() == false){
			canvas.drawBitmap(groundOverlayData.bitmap, null, bitmapRect, bitmapPaint);
		}
		
		//Border rectangle is 1 px larger all round
		
		Rect borderRect= new Rect(bitmapRect.left-1, bitmapRect.top-1, bitmapRect.right+1, bitmapRect.bottom+1);
		
		canvas.drawRect(borderRect, borderPaint);
		
	}
	
	/**
	 * Returns at once; the download runs on a new thread and sets the bitmap of data when done.
	 * Any failure leaves the bitmap null with no report.
	 */
	public void getBitmapFromUrl(final String url, final GroundOverlayData data) throws MalformedURLException, IOException 
	{
		Thread t = new Thread() {
			public void run() {
				InputStream in = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestProperty("User-agent","Mozilla/4.0");
					conn.connect();
		            in = conn.getInputStream();
		            // decodeStream returns null for data it cannot decode; the volatile field
		            // makes the new value visible to the drawing thread.
		            data.bitmap = BitmapFactory.decodeStream(in);
				} 
				catch (Throwable e) 
				{
					//do nothing
				}    
				finally {
		            if(in != null) {
		                try {
		                    in.close();
		                } catch(Exception e) {
		                    //do nothing
		                }
		            }
		        }   
			}
		};
		t.start(); 
	}

	/**
	 * Coordinates in degrees are turned into the microdegrees GeoPoint takes, so e.g. "47.565"
	 * gives 47565000.
	 */
	private GeoPoint convertStringToGeopoint(String strLat, String strlon)
	{
		// The cast truncates toward zero, and a non-numeric string makes parseDouble throw
		// NumberFormatException.
		int lat = (int)(Double.parseDouble ( strLat) * 1E6);
		int lon = (int)(Double.parseDouble ( strlon) * 1E6);
		return new GeoPoint( lat, lon);
	}
	
	/**
	 * The pixel position holds only for the projection's current pan and zoom.
	 */
	private Point toPoint( Projection projection, GeoPoint geoPoint) 
	{
		Point src = new Point();
		projection.toPixels( geoPoint, src);
		return src;
	}
	
	public class GroundOverlayData
	{
		/**
		 * Stays null until the download thread sets it.
		 */
		public volatile Bitmap bitmap = null;
		public Point northWest = null;
		public Point southEast = null;
		
		
		public GroundOverlayData( KMLPolygonBean kmlPolygonBean )
		{
			// Initial corners; each draw replaces them through reProject.
			this.northWest = toPoint(mapView.getProjection() , convertStringToGeopoint(kMLPolygonBean.north, kMLPolygonBean.west));
			this.southEast = toPoint(mapView.getProjection(), convertStringToGeopoint(kMLPolygonBean.south, kMLPolygonBean.east));
			try {
				getBitmapFromUrl(kmlPolygonBean.href, this);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}

		/**
		 * Recomputes both corners from the bean, which each draw needs because panning or zooming
		 * moves their pixel positions.
		 */
		public void reProject() {
			this.northWest = toPoint(mapView.getProjection() , convertStringToGeopoint(kMLPolygonBean.north, kMLPolygonBean.west));
			this.southEast = toPoint(mapView.getProjection(), convertStringToGeopoint(kMLPolygonBean.south, kMLPolygonBean.east));		
		}
	}
}
