/*
 * Shows the details of one CatOrPlace passed in the PARENT_OBJ extra: its name as the page title
 * and labelled rows built from its description. onCreate binds the views and reads the object.
 * Each onStart rebuilds the page through listFetched, which splits the description into key/value
 * pairs, and stylizeData, which loads the vessel image and adds one row per known field through
 * addInfoRow. An optional screen wake lock is held between start and stop. The back button and
 * back key close the page, and the settings button opens OldSettingsActivity.
 */
package com.belmeno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritetia.R;
import com.belmeno.common.CommonStateParams;
import com.belmeno.common.CommonUtil;
import com.belmeno.common.CustomProgressDialog;
import com.belmeno.db.DBSaveManager;
import com.belmeno.memory.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * View To Display the boat information
 */
public class ShipInformationActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Intent extra key under which the caller puts the CatOrPlace to show; onCreate reads it into
	 * owner.
	 */
	public final static String PARENT_OBJ = "Parent_OBJ";
	private RelativeLayout topbar;
	private TextView titleOfPage;
	private LinearLayout table_block;
	private LinearLayout descLayer;
	private CatOrPlace owner = null;
	private Handler _handler = new Handler();
	protected PowerManager.WakeLock mWakeLock;
	private ImageView completeImage;
	private CustomProgressDialog _progressDialog;
	private ImageLoader imageloader;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DBSaveManager.initializeSharedPreferences(this);
		// Must run before setContentView, since Android rejects window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.boat_information);
		imageloader = new ImageLoader(this);
		if (CommonStateParams.ENABLE_POWER_DISPLAY) {
			invokePowerManager();
		}
		Bundle bundle = getIntent().getExtras();

		_progressDialog = new CustomProgressDialog(this, true);

		if (bundle != null) {
			// owner stays null when no extras arrive, and listFetched, run from onStart, reads
			// owner, so callers are expected to supply this extra.
			owner = (CatOrPlace) bundle.get(PARENT_OBJ);
		}

		titleOfPage = (TextView) findViewById(R.id.myText);
		topbar = (RelativeLayout) findViewById(R.id.table_head);
		if (CommonStateParams.LEAVE_CHECKFOR_PAID) {
			topbar.setBackgroundResource(R.drawable.topbarultim);
		}
		backBtn = (Button) findViewById(R.id.myImage);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		table_block = (LinearLayout) findViewById(R.id.table_block);
		descLayer = (LinearLayout) findViewById(R.id.txt_desc);
		completeImage= (ImageView) findViewById(R.id.boatimage);
		settingBtn = (ImageView) findViewById(R.id.myBtn);
		settingBtn.setOnClickListener(this);

	}

	private void invokePowerManager() {
		// Keeps the screen on while this view is shown, but allows it to dim; onStop releases the
		// lock and onStart acquires it again.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		this.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"My Tag");
		this.mWakeLock.acquire();
	}

	private Button backBtn;
	private ImageView settingBtn;

	/**
	 * Cancels the wake lock on application destroy
	 */
	@Override
	protected void onDestroy() {
		// The lock exists only when ENABLE_POWER_DISPLAY was set in onCreate, so skipping a null
		// lock avoids a crash when the flag is off; a lock onStop released is not released again.
		if (this.mWakeLock != null && this.mWakeLock.isHeld()) {
			this.mWakeLock.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (this.mWakeLock != null && !this.mWakeLock.isHeld()) {
			this.mWakeLock.acquire();
		}
		// Rebuilds the title and rows on every start, such as after returning from
		// OldSettingsActivity.
		listFetched();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (this.mWakeLock != null && this.mWakeLock.isHeld()) {
			this.mWakeLock.release();
		}
		table_block.setBackgroundColor(Color.WHITE);
	}

	public void listFetched() {
		titleOfPage.setText(owner.getName());

		String desc = owner.getDescription();
		String[] arrays = desc.split("<lineend>");
		// Clearing first keeps rows from doubling, since onStart calls this method on every start.
		descLayer.removeAllViews();
		Map<String, String> fields = new HashMap<String, String>();
		for (String end : arrays) {
			// Records without "<keyval>" are skipped. A key repeated later overwrites the earlier
			// value. A record with nothing after the marker keeps an empty value, which
			// stylizeData leaves out.
			if (!CommonUtil.isEmptyString(end) && end.indexOf("<keyval>") != -1) {
				// The -1 limit keeps a trailing empty value, so "dest<keyval>" gives ["dest", ""];
				// for "a<keyval>b<keyval>c" only "b" is stored and the rest is dropped.
				String[] sub = end.split("<keyval>", -1);
				// Keys are lowercased, so "MMSI" and "mmsi" both match the lookups in stylizeData.
				fields.put(sub[0].toLowerCase(), sub[1]);
			}
		}
		
		stylizeData(fields);
		
	}
	/**
	 * Inflates one hours_item row, fills its title and value texts, and appends it to descLayer,
	 * so rows appear in the order stylizeData adds them.
	 */
	private void addInfoRow(LayoutInflater layoutInflater, String label, String desc) {
		LinearLayout ll = (LinearLayout) layoutInflater.inflate(
				R.layout.hours_item, null);
		TextView titleView = (TextView) ll.findViewById(R.id.tv_title);
		titleView.setText(label);
		TextView descView = (TextView) ll.findViewById(R.id.tv_parentcategory);
		descView.setText(desc);
		descLayer.addView(ll);
	}

	/**
	 * Reads fixed keys from the parsed map: mmsi for the image, then up to five rows in the order
	 * speed/course, length/width, dest, eta, pos. A row appears only when its deciding value is
	 * non-empty, and for each paired row only the first value is checked.
	 */
	private void stylizeData(Map<String, String> fields) {
		LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String url="http://www.boatpics.example/ais/boat-image/"+fields.get("mmsi")+".jpg";
		// The image address is built from the mmsi value and loaded into completeImage by
		// imageloader.
		imageloader.DisplayImage(url, completeImage);
		String val_speed = fields.get("speed");
		String val_course = fields.get("course");
		// For speed 12 and course 90 this gives "12/90".
		String speed_course = val_speed + "/" + val_course;
		if(!CommonUtil.isEmptyString(val_speed)){
			addInfoRow(inf, "Speed x Course", speed_course);
		}
		String val_length = fields.get("length");
		String val_breadth = fields.get("width");
		// For length 30 and width 8 this gives "30 * 8".
		String length_breadth = val_length + " * " + val_breadth;
		if(!CommonUtil.isEmptyString(val_length)){
			addInfoRow(inf, "Length x Breadth", length_breadth);
		}
		String desti = fields.get("dest");
		if(!CommonUtil.isEmptyString(desti)){
			addInfoRow(inf, "Destination", desti);
		}
		String val_eta = fields.get("eta");
		if(!CommonUtil.isEmptyString(val_eta)){
			addInfoRow(inf, "Estimated Time of Arrival", val_eta);
		}
		String val_pos = fields.get("pos");
		if(!CommonUtil.isEmptyString(val_pos)){
			addInfoRow(inf, "Position", val_pos);
		}
	}		
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.myBtn) {
			startActivity(new Intent(this, OldSettingsActivity.class));
		} else if (v.getId() == R.id.myImage) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the menu key means no options menu opens; the back key closes the page the
		// same way backBtn does.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

}
