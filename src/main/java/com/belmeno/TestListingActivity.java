/*
 * Lists CatOrPlace items from PlacemarkCategoryDao.FetchCompleteDataForTest in a ListView. Each
 * onStart shows a progress dialog and fetches on a new thread. Back on the main thread, the result
 * is bound through CatOrPlaceAdaptar and the dialog is closed. The one-argument listFetched
 * forwards to the two-argument form, which does the binding.
 */
package com.belmeno;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.pritetia.R;
import com.belmeno.common.CustomProgressDialog;
import com.belmeno.custom.DBFetchListener;
import com.belmeno.db.DBSaveManager;
import com.belmeno.db.PlacemarkCategoryDao;

import java.util.List;

public class TestListingActivity extends BaseListingActivity implements
		DBFetchListener {

	private CustomProgressDialog _progressDialog;
	public static final String BOOKMARK_VIEW = "BOOKMARK_VIEW";
	public static final String NOTIFICATION = "NOTIFICATION";

	private Handler _handler = new Handler();
	private ListView listView;

	@Override
	protected void setType() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DBSaveManager.initializeSharedPreferences(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		listView = (ListView) findViewById(R.id.scroller);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loads on every start, so the list is fetched again whenever the user returns to this
		// screen.
		LoadListData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void LoadListData() {

		// Creates a new dialog for each load; _progressDialog always refers to the latest one.
		_progressDialog = new CustomProgressDialog(this, true);
		_progressDialog.show();
		// The fetch runs off the UI thread. The adapter and dialog are touched only inside the
		// posted Runnable, which runs on the main thread through _handler. Each load closes its
		// own dialog, also when a later start has begun another load.
		final CustomProgressDialog progressDialog = _progressDialog;
		Thread t = new Thread() {
			public void run() {
				{
					final List<CatOrPlace> itemList = PlacemarkCategoryDao
							.FetchCompleteDataForTest(TestListingActivity.this);
					_handler.post(new Runnable() {

						@Override
						public void run() {
							listFetched(itemList);
							// Any exception from dismissing is caught and dropped; the list has
							// already been bound by this point.
							try {

								progressDialog.dismiss();
								_progressDialog = null;

							} catch (Exception e) {
							}
						}
					});
				}
			}
		};
		t.start();

	}

	@Override
	public void listFetched(List<CatOrPlace> listItems, int resultSize) {
		// Sets a new adapter over listItems on each call; resultSize plays no part in it.
		listView.setAdapter(new CatOrPlaceAdaptar(this, R.layout.list_item,
				listItems));
	}

	@Override
	public void listFetched(List<CatOrPlace> listItems) {
		listFetched(listItems, 0);
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	public boolean onLongClick(View arg0) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed; the back key goes through onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return false;
	}
}
