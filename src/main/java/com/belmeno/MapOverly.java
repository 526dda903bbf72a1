/*
 * Puts one place's markers on a map and draws each marker's title in a dark rounded box above it.
 * A tap centres the map on the marker and records the place on the MapViewer. It then builds the
 * list of contact actions the place supports: email and phone, each only when longer than four
 * characters. If exactly one action applies, it runs at once. Otherwise a dialog opens showing one
 * button per action, and onClick carries out the chosen one. addOverlayItem and clear change
 * overLayList, and each calls populate.
 */
package com.belmeno;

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
import com.belmeno.custom.MapViewer;

import java.util.ArrayList;

public class MapOverly extends ItemizedOverlay<OverlayItem> implements View.OnClickListener{
    /**
     * Backs createItem and size. populate must run after every change so the overlay sees the new
     * items.
     */
    private ArrayList<OverlayItem> overLayList = new ArrayList<OverlayItem>();
    
    CatOrPlace place;
	/**
	 * boundCenterBottom in the super call has already set the drawable's bounds, so this is the
	 * marker's drawn height. draw uses it to place labels above the marker.
	 */
	int markerHeight;

	private MapView mapView;

	private static final int TITLE_MARGIN = 3;
	private static final int FONT_SIZE = 22;

	MapViewer main;

	Button route_btn,web_btn,video_btn,email_btn,call_btn;
	
    public MapOverly(MapView map,Drawable drawable, CatOrPlace item) {
        super(boundCenterBottom(drawable));
        place = item;
        Rect r = drawable.getBounds();
        markerHeight = r.height();
    	// Populates with the empty list so the overlay is usable before any item is added.
    	populate();
    	mapView = map;
    	// The map's context must be a MapViewer, otherwise this cast throws.
    	main=(MapViewer)map.getContext();
    	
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
    
    Dialog dialog;
    enum EDialog{ email,phone,route,web,video}
    ArrayList<EDialog> d_items ;

    @Override
    public boolean onTap(int pIndex) {
    	// Taps are left unhandled when there is no place or it is not visible on the app map.
    	if(place==null || !place.appMapVisible) return false;
    	    
        OverlayItem item = overLayList.get(pIndex);
        mapView.getController().animateTo(item.getPoint());
        
        main.selectedMapPoint = place;
        
        d_items.clear();
        // Anything of four or fewer characters is ignored, so "1234" adds no email action.
        if(place.Contact_email.length()>4) d_items.add(EDialog.email);
        if(place.Contact_phone.length()>4) d_items.add(EDialog.phone);
        
        // Covers zero and two actions. With zero, the dialog opens showing only its title.
        if (d_items.size()!=1){
            // Placeholders give the buttons text; the shared place keeps its own values.
            String phone = place.Contact_phone.equals("") ? "0700 000 000" : place.Contact_phone;
            String email = place.Contact_email.equals("") ? "contact@mail.example" : place.Contact_email;
            
	        dialog = new Dialog(main);
	        dialog.setContentView(R.layout.map_dialog);
	        dialog.setTitle(place.getName()); 
	        
	        for (EDialog ei : d_items) {
	        	 if(ei == EDialog.email){
	        		 email_btn = resolve(R.id.map_email_btn);
	        		 email_btn.setText(email);
	        	 }
		         if(ei == EDialog.phone){
		        	 call_btn = resolve(R.id.map_call_btn);
		        	 call_btn.setText(phone);
		         }
		         if(ei == EDialog.route){
		        	 route_btn = resolve(R.id.map_d_route_btn);
		         }
		         if(ei == EDialog.web){
		        	 web_btn = resolve(R.id.map_d_web_btn);
		         }
		         if(ei == EDialog.video){
		        	 video_btn = resolve(R.id.map_d_video_btn);
		         }
			}
	     
	        dialog.show();
        }
        else{
        	// With exactly one action, it runs directly and no dialog is shown.
        	EDialog i = d_items.get(0);
        	if(i==EDialog.web || i==EDialog.video) MainActivity.startWebOrVideo(place);
        	else if(i==EDialog.email) createEmail();
	        else if(i==EDialog.phone) createCall();
	        else if(i==EDialog.route) main.createService(place, "", 0);
        }
        
        return false;
    }
    
/**
 * Looks the button up in the current dialog, darkens its background, makes it visible and routes
 * its clicks to onClick.
 */
private Button resolve(int btnId) {
	Button ret;
	ret = (Button)dialog.findViewById(btnId);
	ret.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
	ret.setVisibility(View.VISIBLE);
	ret.setOnClickListener(this);
	return ret;
	
	
}
	/**
	 * Example: a 40x16 title grows to 46x22 after the margin inset. For a marker at (100,200) with
	 * height 30, the box's top-left lands at (77,148), and the text is centred at x 100 on
	 * baseline 167.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    // The markers are drawn first, so the labels sit on top of them.
    super.draw(canvas, mapView, shadow);
    for (OverlayItem item : overLayList) {
            GeoPoint point = item.getPoint();
            Point markerBottomCenterCoords = new Point();
            mapView.getProjection().toPixels(point, markerBottomCenterCoords);
            
            TextPaint paintText = new TextPaint();
            Paint paintRect = new Paint();
            Rect rect = new Rect();

            paintText.setTextSize(FONT_SIZE);
            paintText.getTextBounds(item.getTitle(), 0, item.getTitle().length(), rect);

            rect.inset(-TITLE_MARGIN, -TITLE_MARGIN);
            rect.offsetTo((markerBottomCenterCoords.x) - rect.width() / 2, (markerBottomCenterCoords.y) - markerHeight - rect.height());

            paintText.setTextAlign(Paint.Align.CENTER);
            paintText.setTextSize(FONT_SIZE);
            paintText.setARGB(255, 255, 255, 255);
            paintRect.setARGB(130, 0, 0, 0);

            canvas.drawRoundRect(new RectF(rect), 2, 2, paintRect);
            canvas.drawText(item.getTitle(), rect.left + rect.width() / 2, rect.bottom - TITLE_MARGIN, paintText);
        }
	}

    public void addOverlayItem(OverlayItem overlayItem) {
        // An item equal to one already held is not added again, but populate still runs.
        if (!overLayList.contains(overlayItem)) {
                overLayList.add(overlayItem);
        }
        populate();
    }

    /**
     * populate() runs here too, so the overlay no longer holds the cleared items.
     */
    public void clear() {
            overLayList.clear();
            populate();
    }

	public void onClick(View v) {
		if (v == route_btn){
			main.createService(place, "", 0);
			
		} else if (v == web_btn || v==video_btn){
			MainActivity.startWebOrVideo(place);
			
		} else	if (v == call_btn){
			createCall();
			
		} else	if (v == email_btn){
			createEmail();
			
		}
		
		// The dialog is dismissed after any button click, including one that matches none of the
		// buttons.
		dialog.dismiss();
		
	}

	private void createCall() {
		// ACTION_CALL places the call straight away, which Android allows only with the CALL_PHONE
		// permission.
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:"+ place.Contact_phone));
		main.startActivity(intent);
	}

	private void createEmail() {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Subject of email");
		intent.putExtra(Intent.EXTRA_TEXT, "Body of email");
		// setData clears the type set above, so the intent is matched by its mailto URI.
		intent.setData(Uri.parse("mailto:" + place.Contact_email));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		main.startActivity(intent);
	}

	}
