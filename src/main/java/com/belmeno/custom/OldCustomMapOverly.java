/*
 * Shows place markers on a legacy MapView with a title label above each one, and on a tap offers
 * contact actions for the place given at construction. Items live in overLayList and reach the
 * ItemizedOverlay machinery through size and createItem, so populate must follow every change to
 * the list. A tap either runs the single available action directly or builds a dialog whose
 * buttons are wired by resolve. onClick then matches the clicked view against the stored button
 * fields, runs the action and dismisses the dialog. Calls and emails go out as intents started
 * from the MapViewer that owns the map.
 */
package com.belmeno.custom;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;

import com.pritetia.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.belmeno.CatOrPlace;
import com.belmeno.MainActivity;

import java.util.ArrayList;

public class OldCustomMapOverly
		extends ItemizedOverlay<OverlayItem>
		implements View.OnClickListener {

	private ArrayList<OverlayItem> overLayList = new ArrayList<OverlayItem>();
	private MapView mapView;
	Button call_btn;
	Button email_btn;
	Button route_btn;
	Button web_btn;
	Button video_btn;
	MapViewer main;
	CatOrPlace place;
	Dialog dialog;
	/**
	 * Actions offered for the last tapped item; rebuilt on each tap.
	 */
	ArrayList<EDialog> d_items;
	enum EDialog {email, phone, route, web, video}
	/**
	 * Marker drawable height in pixels, used to lift each title label above its marker.
	 */
	int markerHeight;
	private static final int TITLE_MARGIN = 3;
	private static final int FONT_SIZE = 22;

	public OldCustomMapOverly(MapView mapView, Drawable mDrawableForItem,
                              CatOrPlace item) {
		// boundCenterBottom sets the drawable bounds so the marker's bottom centre sits on the
		// point, so the height read from those bounds just after is the full marker height.
		super(boundCenterBottom(mDrawableForItem));
		place = item;
		Rect r = mDrawableForItem.getBounds();
		markerHeight = r.height();
		// Runs while the list is still empty, so the overlay starts with zero items.
		populate();
		this.mapView = mapView;
		// The map's context must be a MapViewer, or this cast throws ClassCastException.
		main = (MapViewer)mapView.getContext();
		d_items = new ArrayList<EDialog>();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overLayList.get(i);
	}

	@Override
	public int size() {
		return overLayList.size();
	}

	@Override
	public boolean onTap(int pIndex) {
		if (place != null) { 
			if (place.appMapVisible)
			{
				OverlayItem item = overLayList.get(pIndex);
				mapView.getController().animateTo(item.getPoint());
				main.selectedMapPoint = place;
				d_items.clear();
				// Only values longer than four characters count; web, video and route are never
				// added here, so the list holds zero, one or two entries.
				if (place.Contact_email.length() > 4) d_items.add (EDialog.email);
				if (place.Contact_phone.length() > 4) d_items.add (EDialog.phone);
				// One option skips the dialog and runs that action at once; zero or two options
				// build the dialog.
				if (d_items.size() == 1)
				{
					EDialog i = d_items.get(0);
					if (i == EDialog.web || i == EDialog.video)  MainActivity.startWebOrVideo(place);
					else if (i == EDialog.email) createEmail();
					else if (i == EDialog.phone) createCall();
					else if (i == EDialog.route)  main.createService(place, "",0);
				}
				else
				{
					// Placeholders fill blank fields so the dialog buttons have text; the shared
					// place object keeps its own values.
					String phone = place.Contact_phone.equals("") ? "0700 000 000" : place.Contact_phone;
					String email = place.Contact_email.equals("") ? "contact@mail.example" : place.Contact_email;
                    dialog = new Dialog(main);
                    dialog.setContentView(R.layout.map_dialog);
                    dialog.setTitle(place.getDescription());


                    // Only buttons for listed actions go through resolve, which makes them visible
                    // and routes their clicks to onClick.
                    for (EDialog ei : d_items) {
                        if (ei == EDialog.email) {
                            email_btn = resolve(R.id.map_email_btn);
                            email_btn.setText(email);
                        }
                        if (ei == EDialog.phone) {
                            call_btn = resolve(R.id.map_call_btn);
                            call_btn.setText(phone);
                        }
                        if (ei == EDialog.route)
                            route_btn = resolve(R.id.map_d_route_btn);
                        if (ei == EDialog.web)
                            web_btn = resolve(R.id.map_d_web_btn);
                        if (ei == EDialog.video)
                            video_btn = resolve(R.id.map_d_video_btn);
                    }

                    dialog.show();
				}
			}
		}
		return false;
	}
	/**
	 * Needs dialog to hold the inflated map_dialog layout; the background is multiplied by black,
	 * which darkens it, and this overlay becomes the click listener.
	 */
	private Button resolve(int btnId)
	{
		Button ret = (Button)dialog.findViewById(btnId);
		ret.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
		ret.setVisibility(View.VISIBLE);
		ret.setOnClickListener(this);
		return ret;
	}
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		// Labels are drawn only on the non-shadow pass, after super has drawn the markers, so the
		// text sits on top and is drawn once.
		if (shadow) return;
		for (OverlayItem item : overLayList) {
			GeoPoint point = item.getPoint();
			Point markerBottomCenterCoords = new Point();

			// Converts lat/lng-Point to OUR coordinates on the screen.
			mapView.getProjection().toPixels(point, markerBottomCenterCoords);

			TextPaint paintText = new TextPaint();
			Paint paintRect = new Paint();

			// Find the width and height of the title
			Rect rect = new Rect();
			paintText.setTextSize(FONT_SIZE);
			paintText.getTextBounds(item.getTitle(), 0, item.getTitle().length(), rect);
			// A negative inset grows the box by TITLE_MARGIN on every side. Example: text bounds
			// of 40 by 16 become 46 by 22, and with the marker foot at (100, 200) and markerHeight
			// 30, offsetTo puts the box at left 77, top 148, bottom 170.
			rect.inset(-TITLE_MARGIN, -TITLE_MARGIN);
			rect.offsetTo(markerBottomCenterCoords.x - rect.width() / 2,
					markerBottomCenterCoords.y - markerHeight - rect.height());

			paintText.setTextAlign(Paint.Align.CENTER);
			paintText.setTextSize(FONT_SIZE);

			paintText.setARGB(255, 255, 255, 255);
			paintRect.setARGB(130, 0, 0, 0);

			canvas.drawRoundRect(new RectF(rect), 2, 2, paintRect);
			// With centre alignment the text is centred at x 100, and its baseline sits
			// TITLE_MARGIN above the box bottom, at 167 in the example.
			canvas.drawText(item.getTitle(), rect.left + rect.width() / 2,
					rect.bottom - TITLE_MARGIN, paintText);
		}
	}
	public void addOverlayItem(OverlayItem overlayItem) {
		// An item already in the list, as judged by equals, is not added twice; populate still
		// runs either way.
		if (!overLayList.contains(overlayItem)) {
			overLayList.add(overlayItem);
		}
		populate();
	}
	/**
	 * populate runs again here, so the overlay's cached items follow the emptied list.
	 */
	public void clear() {
		overLayList.clear();
		populate();
	}
	@Override
	public void onClick(View v) {
		// Clicks are told apart by reference to the buttons resolve stored; the dialog is
		// dismissed whatever was clicked.
		if (v == route_btn)  main.createService(place, "",0);
		else if (v == web_btn || v == video_btn)  MainActivity.startWebOrVideo(place);
		else if (v == call_btn)  createCall();
		else if (v == email_btn)  createEmail();

		this.dialog.dismiss();
	}
	private void createCall()
	{
		// ACTION_CALL places the call directly rather than opening the dialer, and it needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:"+place.Contact_phone));
		main.startActivity(intent);
	}
	private void createEmail()
	{
		// The mailto URI carries the place's address, while the subject and body are fixed text.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Subject of email");
		intent.putExtra(Intent.EXTRA_TEXT, "Body of email");
		intent.setData(Uri.parse("mailto:" + place.Contact_email)); 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		main.startActivity(intent);
	}





}
