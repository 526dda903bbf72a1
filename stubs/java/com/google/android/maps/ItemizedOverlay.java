/*
 * Stand-in for the Google Maps v1 add-on's ItemizedOverlay: draws a marker at each item's point and
 * reports a tap on a marker to onTap(int).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the bounds of the drawable so that its bottom centre sits on the point. */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width / 2, -height, width - width / 2, 0);
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again through size() and createItem(int). */
	protected final void populate() {
		List<Item> fresh = new ArrayList<Item>();
		int count = size();
		for (int i = 0; i < count; i++) {
			fresh.add(createItem(i));
		}
		items = fresh;
	}

	/** A tap on the marker of item index; true when it was handled. */
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Point point = new Point();
		for (Item item : items) {
			mapView.getProjection().toPixels(item.getPoint(), point);
			canvas.save();
			canvas.translate(point.x, point.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	boolean onTapAt(float x, float y, MapView mapView) {
		Point point = new Point();
		List<Item> tapped = items;
		// The last drawn marker is on top, so it is asked first.
		for (int i = tapped.size() - 1; i >= 0; i--) {
			mapView.getProjection().toPixels(tapped.get(i).getPoint(), point);
			Rect bounds = new Rect(defaultMarker.getBounds());
			bounds.offset(point.x, point.y);
			if (bounds.contains((int) x, (int) y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
