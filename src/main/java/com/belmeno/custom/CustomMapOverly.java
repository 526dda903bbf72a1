/*
 * Shows one place on a Google map as markers, each with its title drawn in a black box above it,
 * and opens that place when a marker is tapped. The constructor scales the marker for the screen
 * size and overlay kind and keeps its height, which draw uses to set each title just above its
 * marker. Items are added with addOverlayItem and removed with clear, and each is followed by
 * populate so the base overlay reads size and createItem again. All markers share the one place
 * given at construction, so a tap on any of them opens the same place.
 */
package com.belmeno.custom;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.belmeno.CatOrPlace;
import com.belmeno.ShipInformationActivity;
import com.belmeno.config.PlacemarkOpenner;

import java.util.ArrayList;

public class CustomMapOverly extends ItemizedOverlay<OverlayItem> implements View.OnClickListener{

	private ArrayList<OverlayItem> overLayList = new ArrayList<OverlayItem>();
	
	private static final int FONT_SIZE = 28;
	private static final int FONT_SIZE_SMALL = 22;//Small place marks
	private static final int FONT_SIZE_LARGE_DEVICE = 18;//For screens of 6.5 inches and up
	private static final int FONT_SIZE_LARGE_DEVICE_SMALL = 14;//For screens of 6.5 inches and up, small place marks
	private static final int TITLE_MARGIN = 3;
	
	private MapView mapView = null;
	
	boolean handlingTap = false;
	
	CatOrPlace place;
	
	Dialog dialog;
	
	Button call_btn;
	Button email_btn;
	Button video_btn;
	Button web_btn;
	Button route_btn;
	
	MapViewer main;

	/**
	 * Compared against 6.5 to choose smaller markers and fonts on large screens.
	 */
	private double screenSize;

	/**
	 * True for the main overlay, which gets larger markers and fonts than the others.
	 */
	private boolean mainOverlay;

	/**
	 * Height in pixels of the scaled marker; each title is raised by this much so it sits above
	 * its marker.
	 */
	int markerHeight;

	public CustomMapOverly(MapView mapView, Drawable defaultMarker, CatOrPlace place, boolean mainOverlay, double screenSize) {
		// The base class needs its default marker before any field is set, so resize runs here and
		// again below to get a drawable whose bounds can be read.
		super(boundCenterBottom(resize(defaultMarker, mainOverlay, screenSize)));
		
		Drawable resizedDefaultMarker = resize(defaultMarker, mainOverlay, screenSize);
		
		// Puts the bottom centre of the bounds at the item's point, so the bounds height equals
		// the scaled bitmap height.
		boundCenterBottom(resizedDefaultMarker );
		this.place = place;
		this.screenSize = screenSize;
		Rect r = resizedDefaultMarker.getBounds();
		this.mainOverlay = mainOverlay;
		this.markerHeight = r.height(); 
		// The base overlay must be populated once, even with an empty list, before it is drawn or
		// tapped.
		populate();
		
		this.mapView = mapView;
		// The map's context must be a MapViewer, or this cast throws ClassCastException.
		this.main = (MapViewer)mapView.getContext();
	}
	
	/**
	 * Returns a new drawable scaled from the bitmap. Large screens shrink it by 1.2 for the main
	 * overlay and by 1.5 otherwise, and small screens grow it by 1.2 for the main overlay and keep
	 * the size otherwise, so a 60x60 marker becomes 50x50, 40x40, 72x72 or 60x60. The image must
	 * be a BitmapDrawable, or the cast throws.
	 */
	private static Drawable resize(Drawable image, boolean mainOverlay, double screenSize) {
		Drawable drawable;
		
	    if (screenSize>=6.5) {

	    	if (mainOverlay) {
	    		Bitmap bitmap = ((BitmapDrawable)image).getBitmap();
	    		// The int cast truncates, so a width of 61 gives 61/1.2 = 50.83 and then 50.
	    		float width = (bitmap.getWidth()/1.2f);
				float height = (bitmap.getHeight()/1.2f);
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, false);
				drawable = new BitmapDrawable(scaledBitmap);
	    	}
	    	else {
				Bitmap bitmap = ((BitmapDrawable)image).getBitmap();
				float width = (bitmap.getWidth()/1.5f);
				float height = (bitmap.getHeight()/1.5f);
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, false);
				drawable = new BitmapDrawable(scaledBitmap);
			}
	    }
	    else {
	    	if (mainOverlay) {
				Bitmap bitmap = ((BitmapDrawable)image).getBitmap();
				float width = (bitmap.getWidth() * 1.2f);
				float height = (bitmap.getHeight() * 1.2f);
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, false);
				drawable = new BitmapDrawable(scaledBitmap);
			}
			else {
				Bitmap bitmap = ((BitmapDrawable)image).getBitmap();
				float width = (bitmap.getWidth() * 1f);
				float height = (bitmap.getHeight() * 1f);
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, false);
				drawable = new BitmapDrawable(scaledBitmap);
			}
	    }
		
		return drawable;
	}

	@Override
	protected OverlayItem createItem(int i) {
		
		return overLayList.get(i);
	}

	@Override
	public int size() {
		return overLayList.size();
	}
	
	/**
	 * Returns true and consumes the tap only when a place is set and visible on the map; otherwise
	 * it returns false so the tap goes to other overlays. pIndex chooses only the point the map
	 * pans to, and the overlay's single place is what gets opened.
	 */
	public boolean onTap(int pIndex) {
		boolean ret = false;

		if ((place != null) && (place.appMapVisible) == true) {
			//Ignore taps while one is already being handled
			if (handlingTap) {
				ret = true;
			}
			else {
				handlingTap = true;
				OverlayItem item = overLayList.get(pIndex);
				mapView.getController().animateTo(item.getPoint());
				
				// Records the place on the map screen before opening it.
				main.selectedMapPoint = place;
				
				//Live ships open the ship information screen
				if (place.liveship) {
					Intent shipDetIntent = new Intent(main, ShipInformationActivity.class);
					shipDetIntent.putExtra("Parent_OBJ", place);
					main.startActivity(shipDetIntent);
					
				}
				else {
					new PlacemarkOpenner(main, place, false).managePlaceMark();
				}
				
				handlingTap = false;
				ret = true;
			}
		}
		
		return ret;
	}
	
	private Button resolve(int btnId) {
		Button ret = (Button)dialog.findViewById(btnId);
		ret.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
		ret.setVisibility(View.VISIBLE);
		ret.setOnClickListener(this);
		return ret;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Shadows are never drawn: the shadow pass draws nothing, the other draws without shadows.
		if (shadow) return;
		super.draw(canvas, mapView, false);
		
		// Pulls the map back to the highest allowed zoom if it has gone past it.
		if (mapView.getZoomLevel() > mapView.getMaxZoomLevel()) {
			mapView.getController().setZoom(mapView.getMaxZoomLevel()); 
		}

		for (OverlayItem item : overLayList) {
			GeoPoint point = item.getPoint();
			Point markerBottomCenterCoords = new Point();
			
			// Converts lat/lng-Point to coordinates on the screen 
			mapView.getProjection().toPixels(point, markerBottomCenterCoords);
			
			// New paints are made for each item; paintRect keeps the default Paint, so it fills
			// the box in black.
			TextPaint paintText = new TextPaint();
			
			
			Paint paintRect = new Paint();
			Rect rect = new Rect();

			// The text size must be set before measuring, because getTextBounds uses it: 18 or 14
			// on large screens and 28 or 22 otherwise, the larger size going to the main overlay.
			if(screenSize>=6.5) {
				if(mainOverlay) {
					paintText.setTextSize(FONT_SIZE_LARGE_DEVICE);
				}
				else {
					paintText.setTextSize(FONT_SIZE_LARGE_DEVICE_SMALL);
				}
			}
			else {
				if(mainOverlay) {
					paintText.setTextSize(FONT_SIZE);
				}
				else {
					paintText.setTextSize(FONT_SIZE_SMALL);
				}
				
			}
			
			// Padding of 3 px for the title text
			paintText.getTextBounds(item.getTitle(), 0, item.getTitle().length(), rect);
			rect.inset(-TITLE_MARGIN, -TITLE_MARGIN);
			// Centres the box on the marker and puts its bottom at the marker's top. For text
			// bounds of 40x20, inset to 46x26, with a marker at (100,200) and markerHeight 30,
			// left = 100-23 = 77 and top = 200-30-26 = 144, so the bottom is 170.
			rect.offsetTo(markerBottomCenterCoords.x - rect.width() / 2,
					markerBottomCenterCoords.y - markerHeight - rect.height());
			
			if(screenSize>=6.5) {
				if(mainOverlay) {
					paintText.setTextSize(FONT_SIZE_LARGE_DEVICE);
				}
				else {
					paintText.setTextSize(FONT_SIZE_LARGE_DEVICE_SMALL);
				}
			}
			else {
				if(mainOverlay) {
					paintText.setTextSize(FONT_SIZE);
				}
				else {
					paintText.setTextSize(FONT_SIZE_SMALL);
				}
				
			}
			
			// The colour comes from the overlay's one place, so every title here shares it.
			paintText.setColor(CatOrPlace.mapTextColorLogic(place, main));
			paintText.setTextAlign(Paint.Align.CENTER);
			
			// When lsNotPresent is set, draw returns at once and no title from this item onward is
			// drawn.
			if(place.lsNotPresent == true) {
				return;
			}
			else {
				canvas.drawRoundRect(
						new RectF(rect), 2, 2, paintRect);
				// With centre alignment the x is the box's middle, here 77+23 = 100; the baseline
				// sits one margin above the box bottom, at 167.
				canvas.drawText(item.getTitle(), rect.left
						+ rect.width() / 2, rect.bottom - TITLE_MARGIN, paintText);
			}
		}
	}

	public void addOverlayItem(OverlayItem overlayItem) {
		// An item already present by contains is not added twice; populate runs either way.
		if (!overLayList.contains(overlayItem)) {
			overLayList.add(overlayItem);
		}
		populate();
	}

	/**
	 * Empties the list and populates again, so the map holds no stale item to tap.
	 */
	public void clear() {
		overLayList.clear();
		populate();
	}

	@Override
	public void onClick(View view) {
	}

}
