/*
 * AsyncTask that first parses the live boats KML with LiveBoatsKMLParser.runParseOnKML, then loads
 * the checked live placemarks through LiveBoatsDAO.fetchAllCheckboxPlacemarkData, both on a
 * background thread. An optional CustomProgressDialog covers the work, and the list reaches the
 * listener tagged LIVE_CHECKBOX_PLACEMARK_TYPE unless the activity is finishing.
 */
package com.belmeno.db;

import android.app.Activity;
import android.os.AsyncTask;

import com.belmeno.CatOrPlace;
import com.belmeno.common.CustomProgressDialog;
import com.belmeno.common.LiveBoatsKMLParser;
import com.belmeno.custom.DBFetchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * parses the live boats KML and fetches the checked live placemarks in the
 * background
 */
public class FetchLiveCheckboxPlacemarkListTask extends
		AsyncTask<Object, Void, List<CatOrPlace>> {
	private CustomProgressDialog _progressDialog;
	private Activity _activity;
	private DBFetchListener fetchListener;
	private boolean showDialog = false;

	/**
	 * constructor
	 */
	public FetchLiveCheckboxPlacemarkListTask(Activity activity,
			DBFetchListener fetchListener, boolean showDialog) {
		this._activity = activity;
		this.fetchListener = fetchListener;
		this.showDialog = showDialog;
	}

	@Override
	protected List<CatOrPlace> doInBackground(Object... params) {
		List<CatOrPlace> itemList = new ArrayList<CatOrPlace>();
		try {
			// The parse and the fetch share one try, so a parse exception skips the fetch and the
			// listener gets an empty list.
			LiveBoatsKMLParser.runParseOnKML(_activity);

			LiveBoatsDAO.fetchAllCheckboxPlacemarkData(itemList, _activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemList;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showDialog) {
			_progressDialog = new CustomProgressDialog(_activity, false);
			_progressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(List<CatOrPlace> itemList) {
		if (showDialog) {
			// Dismiss errors are ignored so delivery still happens.
			try {
				_progressDialog.dismiss();
				_progressDialog = null;
			} catch (Exception ex) {
				// do nothing
			}
		}
		// A finishing activity gets no callback, though the dialog is still dismissed.
		if (!_activity.isFinishing()) {
			fetchListener.listFetched(itemList, DBFetchListener.LIVE_CHECKBOX_PLACEMARK_TYPE);
		}
	}
}
