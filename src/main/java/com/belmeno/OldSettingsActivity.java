/*
 * Runs a settings screen whose main panel and its personalize and map sub-panels share one layout,
 * shown one at a time by switching visibility. BACK_LEVEL records the visible panel, so the
 * top-bar button and the hardware back key both go through backBtnPressed, which returns to the
 * main panel or finishes. Paired yes/no text views act as two-choice options: each toggle method
 * redraws both checkbox icons and writes the choice to DBSaveManager, and onCreate replays the
 * stored values through the same methods. The purchase and benefit buttons open BuyScreenActivity,
 * and the buy row is hidden when CommonStateParams.LEAVE_CHECKFOR_PAID is set.
 */
package com.belmeno;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritetia.R;
import com.belmeno.common.CommonStateParams;
import com.belmeno.db.DBSaveManager;

public class OldSettingsActivity extends Activity implements OnClickListener {
	
	private TextView btn_mapsettings;
	private LinearLayout ll_settings;
	private RelativeLayout topbar;
	private Button myImage;
	private LinearLayout ll_personalize;
	private TextView btn_personalize;
	private LinearLayout ll_map;
	private LinearLayout ll_purchase;
	private TextView btn_km;
	private TextView btn_miles;
	private TextView btn_mapview;
	private TextView btn_satelite_visitor;
	
	private TextView btn_commercial_yes;
	private TextView btn_commercial_no;
	private TextView btn_register_yes;
    private TextView btn_register_no;
    private TextView btn_purchase;
    private TextView btn_stbarthbenefits;
	
	/**
	 * Panel codes held in BACK_LEVEL; backBtnPressed switches on them, so a new panel needs a code
	 * here and a case there.
	 */
	private static final int MAIN_SCREEN = 0;
	private static final int MAP_SCREEN = 1;
	private static final int PERSONALIZE_SCREEN = 2;
	private static final int BARTH_BENEFIT_SCREEN = 3;	
	/**
	 * Starts at the main panel, matching the visibility set in onCreate; the panel buttons in
	 * onClick change it and backBtnPressed resets it.
	 */
	private int BACK_LEVEL = MAIN_SCREEN;
	private TextView myText;
	
	
	   /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oldsettings);
        
        ll_settings = (LinearLayout) findViewById(R.id.ll_settings);
        ll_personalize = (LinearLayout) findViewById(R.id.ll_personalize);
        ll_map = (LinearLayout) findViewById(R.id.ll_map);
        ll_purchase = (LinearLayout) findViewById(R.id.ll_purchase);
        topbar = (RelativeLayout) findViewById(R.id.table_head);
	    myImage = (Button) findViewById(R.id.myImage);
		// This activity is the single click handler for every view wired here; onClick tells them
		// apart by view id.
		myImage.setOnClickListener(this);
		upgrade_text = (TextView) findViewById(R.id.upgrade_text);
		
		// The name match ignores case; when app_name is neither value the upgrade text keeps
		// whatever the layout gives it.
		if(CommonStateParams.app_name.equalsIgnoreCase("pritetia"))
    	   upgrade_text.setText(getResources().getString(R.string.title_upgrade_pritetia));
       else if(CommonStateParams.app_name.equalsIgnoreCase("belmeno"))
    	   upgrade_text.setText(getResources().getString(R.string.title_upgrade));
				
		btn_personalize = (TextView) findViewById(R.id.btn_personlize);
		btn_personalize.setOnClickListener(this);
		btn_mapsettings = (TextView) findViewById(R.id.btn_mapsettings);
        btn_mapsettings.setOnClickListener(this);
        btn_miles = (TextView) findViewById(R.id.btn_miles);
        btn_miles.setOnClickListener(this);
        btn_km = (TextView) findViewById(R.id.btn_km);
        btn_km.setOnClickListener(this);
        btn_mapview = (TextView) findViewById(R.id.btn_mapview);
        btn_mapview.setOnClickListener(this);
        btn_satelite_visitor = (TextView) findViewById(R.id.btn_satelite_visitor);
        btn_satelite_visitor.setOnClickListener(this);
        
        btn_register_no = (TextView) findViewById(R.id.btn_register_no);
        btn_register_no.setOnClickListener(this);
        btn_register_yes = (TextView) findViewById(R.id.btn_register_yes);
        btn_register_yes.setOnClickListener(this);

        btn_commercial_no = (TextView) findViewById(R.id.btn_commercial_no);
        btn_commercial_no.setOnClickListener(this);
        btn_commercial_yes = (TextView) findViewById(R.id.btn_commercial_yes);
        btn_commercial_yes.setOnClickListener(this);
        
        btn_stbarthbenefits = (TextView) findViewById(R.id.btn_stbarthbenefits);
        btn_stbarthbenefits.setOnClickListener(this);

        btn_purchase = (TextView) findViewById(R.id.btn_purchase);
        btn_purchase.setOnClickListener(this);
        
        
        myText = (TextView) findViewById(R.id.myText);
        // The header title follows the visible panel: onClick renames it for each sub-panel and
        // backBtnPressed sets it back to this text.
        myText.setText("Settings");
        
        //show only the main settings panel at start
        ll_settings.setVisibility(View.VISIBLE);
        ll_personalize.setVisibility(View.GONE);
        ll_map.setVisibility(View.GONE);
        ll_purchase.setVisibility(View.GONE);
        
        // Each toggle both redraws its pair and saves, so replaying the stored values here also
        // writes the defaults on first run: commercial-offer deactivation off, location
        // registration on, map view rather than satellite, and kilometres rather than miles.
        toggleDeactivateCommercialOffer(DBSaveManager.fetchBoolean("DEACTIVATE_COMMERCIAL_OFFER_YES", false));
        toggleRegisterLocation(DBSaveManager.fetchBoolean("REGISTER_APPLICATION_YES", true));
        toggleTypeOfMap(DBSaveManager.fetchBoolean("MAP_SATELLITE", false));
        toggleKmMiles(DBSaveManager.fetchBoolean("MAP_IN_KM", true));
        
        if(CommonStateParams.LEAVE_CHECKFOR_PAID)
        {
        	LinearLayout ll_buy_button = ((LinearLayout)findViewById(R.id.ll_buy_row));
        	ll_buy_button.setVisibility(View.GONE);
        }
        
    }
    
    @Override
	protected void onResume() {
        super.onResume();
    	// Checked again on every resume, which also runs right after onCreate, so the top bar
    	// background is set on first display and a flag that turned true while another activity
    	// was in front takes effect on return.
    	if(CommonStateParams.LEAVE_CHECKFOR_PAID)
        {
    		topbar.setBackgroundResource(R.drawable.topbarultim);
    		LinearLayout ll_buy_button = ((LinearLayout)findViewById(R.id.ll_buy_row));
        	ll_buy_button.setVisibility(View.GONE);
        }
	}

	TextView upgrade_text;
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.myImage:
		{
			backBtnPressed();
		}
		break;
		case R.id.btn_personlize:
		{
		   // BACK_LEVEL is set together with the panel swap so the next back press knows which
		   // panel to hide.
		   BACK_LEVEL = PERSONALIZE_SCREEN;
		   ll_settings.setVisibility(View.GONE);
	       ll_personalize.setVisibility(View.VISIBLE);
	       myText.setText("Personalize");
		}
		break;
		case R.id.btn_mapsettings:
		{
		   BACK_LEVEL = MAP_SCREEN;
		   ll_settings.setVisibility(View.GONE);
	       ll_map.setVisibility(View.VISIBLE);
	       myText.setText("Map");
		}
		break;
		// This button and btn_purchase both lead to the same buy screen.
		case R.id.btn_stbarthbenefits:
		{
		    purchase();
		}
		break;
		// Each yes/no pair behaves like a radio pair: either button calls the same toggle with
		// true or false, which checks one icon, unchecks the other and stores the choice.
		case R.id.btn_commercial_yes:
		{
		    toggleDeactivateCommercialOffer(true);
		}
		break;
		case R.id.btn_commercial_no:
		{
		    toggleDeactivateCommercialOffer(false);
		}
		break;
		case R.id.btn_register_yes:
		{
			toggleRegisterLocation(true);
		}
		break;
		case R.id.btn_register_no:
		{
			toggleRegisterLocation(false);
		}
		break;
		case R.id.btn_satelite_visitor:
		{
			toggleTypeOfMap(true);
		}
		break;
		case R.id.btn_mapview:
		{
			toggleTypeOfMap(false);
		}
		break;
		case R.id.btn_km:
		{
			toggleKmMiles(true);
		}
		break;
		case R.id.btn_miles:
		{
			toggleKmMiles(false);
		}
		break;
		case R.id.btn_purchase:
		{
		    purchase();
		}
		break;
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    // The menu key is reported as handled so nothing else acts on it; the back key runs the
	    // panel-aware back step and the method returns false for it.
	    if (keyCode == KeyEvent.KEYCODE_MENU) {
	        handled = true;
	    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
	         backBtnPressed();   

	    }
	    return handled;
	}
	
	public void purchase()
	{
	    startActivity(new Intent(this, BuyScreenActivity.class));
	}
	
	/**
	 * The flag picks which of the two views gets the checked drawable and is saved under
	 * DEACTIVATE_COMMERCIAL_OFFER_YES, the key onCreate reads at start.
	 */
	public void toggleDeactivateCommercialOffer(boolean yes_true)
	{
		if(yes_true){
			btn_commercial_yes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checked_checkbox, 0, 0, 0);
			btn_commercial_no.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unchecked_checkbox, 0, 0, 0); 
		}
		else
		{
			btn_commercial_yes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unchecked_checkbox, 0, 0, 0);
			btn_commercial_no.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checked_checkbox, 0, 0, 0);
		}
		DBSaveManager.saveBoolean("DEACTIVATE_COMMERCIAL_OFFER_YES", yes_true);//save to preferences
	}
	
	public void toggleRegisterLocation(boolean yes_true)
	{
		if(yes_true){
			btn_register_yes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checked_checkbox, 0, 0, 0);
			btn_register_no.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unchecked_checkbox, 0, 0, 0); 
		}
		else
		{
			btn_register_yes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unchecked_checkbox, 0, 0, 0);
			btn_register_no.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checked_checkbox, 0, 0, 0);
		}
		DBSaveManager.saveBoolean("REGISTER_APPLICATION_YES", yes_true);//save to preferences
	}
	
	public void toggleTypeOfMap(boolean sateliteView)
	{
		if(sateliteView){
			btn_satelite_visitor.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checked_checkbox, 0, 0, 0);
			btn_mapview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unchecked_checkbox, 0, 0, 0); 
		}
		else
		{
			btn_satelite_visitor.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unchecked_checkbox, 0, 0, 0);
			btn_mapview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checked_checkbox, 0, 0, 0);
		}
		DBSaveManager.saveBoolean("MAP_SATELLITE", sateliteView);//save to preferences
	}
	
	/**
	 * Example: toggleKmMiles(false) draws km unchecked and miles checked, then stores MAP_IN_KM as
	 * false, so the next onCreate restores miles.
	 */
	public void toggleKmMiles(boolean km)
	{
		if(km){
			btn_km.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checked_checkbox, 0, 0, 0);
			btn_miles.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unchecked_checkbox, 0, 0, 0); 
		}
		else
		{
			btn_km.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unchecked_checkbox, 0, 0, 0);
			btn_miles.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checked_checkbox, 0, 0, 0);
		}
		DBSaveManager.saveBoolean("MAP_IN_KM", km);//save to preferences
	}
	
	/**
	 * From a sub-panel this shows the main panel again, hides that sub-panel and resets BACK_LEVEL
	 * to MAIN_SCREEN; from the main panel it closes the activity. Example: open Map, press back
	 * once to see Settings, press back again to finish.
	 */
	public void backBtnPressed() {
		 
		switch (BACK_LEVEL) {
		case MAIN_SCREEN: {
			finish();
		}
		break;
		case MAP_SCREEN: {
			ll_settings.setVisibility(View.VISIBLE);
		    ll_map.setVisibility(View.GONE);
		    BACK_LEVEL = MAIN_SCREEN;
		    myText.setText("Settings");
		}
		break;
		case PERSONALIZE_SCREEN: {
		   ll_settings.setVisibility(View.VISIBLE);
	       ll_personalize.setVisibility(View.GONE);
	       BACK_LEVEL = MAIN_SCREEN;
	       myText.setText("Settings");
		}
		break;
		case BARTH_BENEFIT_SCREEN: {
		   
		   ll_settings.setVisibility(View.VISIBLE);
	       ll_purchase.setVisibility(View.GONE);
	       myText.setText("Settings");
	       BACK_LEVEL = MAIN_SCREEN;
		}
		break;
		}
	}
	
}
