/*
 * AsyncTask that loads every placemark belonging to the given owner through
 * PlacemarkCategoryDao.fetchAllPlacemarkData on a background thread. When showDialog is set, a
 * CustomProgressDialog is shown before the fetch and dismissed after. The list goes to the
 * listener on the UI thread, tagged ALL_CATEGORY_PLACEMARK_TYPE, unless the activity is finishing.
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
 * fetches all placemarks of the owner in the background and hands them to the
 * listener
 */
public class FetchAllPlacemarkListTask extends
		AsyncTask<Object, Void, List<CatOrPlace>> {
	private Activity _activity;
	private DBFetchListener fetchListener;
	private boolean showDialog = false;
	private CustomProgressDialog _progressDialog;
	/**
	 * Captured at construction and read on the background thread in doInBackground.
	 */
	private CatOrPlace owner;

	/**
	 * constructor
	 */
	public FetchAllPlacemarkListTask(Activity activity,
			DBFetchListener fetchListener, boolean showDialog, CatOrPlace owner) {
		this._activity = activity;
		this.fetchListener = fetchListener;
		this.showDialog = showDialog;
		this.owner = owner;
	}

	@Override
	protected List<CatOrPlace> doInBackground(Object... params) {
		List<CatOrPlace> itemList = new ArrayList<CatOrPlace>();
		// Exceptions are printed and swallowed, so a failed fetch still returns the list, possibly
		// empty.
		try {
			PlacemarkCategoryDao.fetchAllPlacemarkData(itemList, owner,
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
		// A failed dismiss is ignored so the result can still be delivered.
		if (showDialog) {
			try {
				_progressDialog.dismiss();
				_progressDialog = null;
			} catch (Exception ex) {
			}
		}
		// The dialog is handled first either way; a finishing activity only skips delivery.
		if (!_activity.isFinishing()) {
			fetchListener.listFetched(itemList, DBFetchListener.ALL_CATEGORY_PLACEMARK_TYPE);
		}
	}
}
