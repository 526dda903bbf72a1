/*
 * AsyncTask that fills a fresh list with the checked placemarks through
 * PlacemarkCategoryDao.fetchAllCheckboxPlacemarkData on a background thread. When showDialog is
 * set, a CustomProgressDialog stays up from onPreExecute until onPostExecute. The list then goes
 * to the listener on the UI thread, tagged ALL_CHECKBOX_PLACEMARK_TYPE, unless the activity is
 * finishing.
 */
package com.belmeno.db;

import android.app.Activity;
import android.os.AsyncTask;

import com.belmeno.CatOrPlace;
import com.belmeno.common.CustomProgressDialog;
import com.belmeno.custom.DBFetchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * fetches the checked placemarks in the background and hands them to the
 * listener
 */
public class FetchAllCheckboxPlacemarkListTask extends
		AsyncTask<Object, Void, List<CatOrPlace>> {
	private CustomProgressDialog _progressDialog;
	private Activity _activity;
	private DBFetchListener fetchListener;
	private boolean showDialog = false;

	/**
	 * constructor
	 */
	public FetchAllCheckboxPlacemarkListTask(Activity activity,
			DBFetchListener fetchListener, boolean showDialog) {
		this._activity = activity;
		this.fetchListener = fetchListener;
		this.showDialog = showDialog;
	}

	@Override
	protected List<CatOrPlace> doInBackground(Object... params) {
		List<CatOrPlace> itemList = new ArrayList<CatOrPlace>();
		// Exceptions are printed and swallowed, so the listener gets whatever was added before the
		// failure, possibly an empty list.
		try {
			PlacemarkCategoryDao.fetchAllCheckboxPlacemarkData(itemList,
					_activity);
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
			// A failed dismiss, for example after the window is gone, is ignored so delivery still
			// happens.
			try {
				_progressDialog.dismiss();
				_progressDialog = null;
			} catch (Exception ex) {
				// do nothing
			}
		}
		// The dialog is dismissed first either way; only delivery is skipped for a finishing
		// activity.
		if (!_activity.isFinishing()) {
			fetchListener.listFetched(itemList, DBFetchListener.ALL_CHECKBOX_PLACEMARK_TYPE);
		}
	}
}
