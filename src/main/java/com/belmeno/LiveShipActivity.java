/*
 * Lists live ships level by level for paid users and sends everyone else to the buy screen. Each
 * instance shows one level. With no parent it first parses the live feed, then reads the boat
 * types under the fixed root type; with a parent it reads that type's children. Loading runs on a
 * worker thread and posts the list back to the UI thread, where the progress dialog closes and
 * either the list or an empty message appears. Tapping a row opens either the ship's details or
 * another instance one level deeper.
 */
package com.belmeno;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritetia.R;
import com.belmeno.MyTransfer.clickType;
import com.belmeno.common.CommonStateParams;
import com.belmeno.common.CustomProgressDialog;
import com.belmeno.common.LiveBoatsKMLParser;
import com.belmeno.db.DBSaveManager;
import com.belmeno.db.LiveBoatsDAO;

import java.util.List;

/**
 * Live ships listing: the boat types under the root type, then the live boats of a type, read
 * from the AIS feed. Paid users only; the others get the buy screen.
 */
public class LiveShipActivity extends BaseListingActivity {

	/**
	 * Parent id used to fetch the first level when no boat type was passed in.
	 */
	private static final String ROOT_BOAT_TYPE = "1111";
	private static final String PARENT_OBJ = "Parent_OBJ";
	/** The boat type this screen lists; null for the root types. */
	private CatOrPlace owner = null;
	private ListView listView;
	private LinearLayout noCategoryFound;
	private Handler _handler = new Handler();
	private CustomProgressDialog _progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DBSaveManager.initializeSharedPreferences(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The return stops setup, so a screen that is already finishing builds no layout and loads
		// nothing.
		if (!CommonStateParams.LEAVE_CHECKFOR_PAID) {
			startActivity(new Intent(this, BuyScreenActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.live_boats);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			owner = (CatOrPlace) extras.get(PARENT_OBJ);
		}
		((TextView) findViewById(R.id.myText)).setText(owner != null ? owner.getName()
				: getIntent().getStringExtra("TITLE_OF_PAGE"));
		((RelativeLayout) findViewById(R.id.table_head)).setBackgroundResource(R.drawable.topbarultim);
		Button backBtn = (Button) findViewById(R.id.myImage);
		backBtn.setBackgroundResource(R.drawable.backbtn);
		backBtn.setText(R.string.btn_back);
		backBtn.setOnClickListener(this);
		((ImageView) findViewById(R.id.myBtn)).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.scroller);
		noCategoryFound = (LinearLayout) findViewById(R.id.notextfound);
		LoadListData();
	}

	/** Reads the feed on the first level, then fetches this level's types and boats off the UI thread. */
	private void LoadListData() {
		_progressDialog = new CustomProgressDialog(this, true);
		_progressDialog.show();
		Thread t = new Thread() {
			public void run() {
				// Only the first level parses the feed; deeper levels read the data already taken
				// in.
				if (owner == null) {
					LiveBoatsKMLParser.runParseOnKML(LiveShipActivity.this);
				}
				final List<CatOrPlace> itemList = LiveBoatsDAO.fetchBoatsAndCategoriesForParent(
						owner == null ? ROOT_BOAT_TYPE : owner.Id, LiveShipActivity.this);
				// Views may only be touched on the UI thread, so the result is posted there
				// through the handler.
				_handler.post(new Runnable() {
					public void run() {
						_progressDialog.dismiss();
						noCategoryFound.setVisibility(itemList.isEmpty() ? View.VISIBLE : View.GONE);
						listView.setAdapter(new CatOrPlaceAdaptar(LiveShipActivity.this, R.layout.list_item, itemList));
					}
				});
			}
		};
		t.start();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.myBtn) {
			startActivity(new Intent(this, OldSettingsActivity.class));
		} else if (v.getId() == R.id.myImage) {
			finish();
		} else {
			MyTransfer tr = (MyTransfer) v.getTag();
			// Rows without a tag and clicks of other kinds are ignored. A placemark opens its
			// details; anything else opens the next level with it as the parent.
			if (tr != null && tr.clickTipus == clickType.text) {
				CatOrPlace cat = (CatOrPlace) tr.obj;
				Intent intent = new Intent(this, cat.isPlacemark ? ShipInformationActivity.class : LiveShipActivity.class);
				intent.putExtra(PARENT_OBJ, cat);
				startActivity(intent);
			}
		}
	}

	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	protected void setType() {
		type = BaseListingActivity.TYPE_LIVE_SHIP_LISTING;
	}
}
