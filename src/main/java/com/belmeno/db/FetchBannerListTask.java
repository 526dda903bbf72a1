/*
 * AsyncTask that loads banner entries through PlacemarkCategoryDao.fetchBannersData on a
 * background thread and hands them to the listener on the UI thread, tagged BANNER_TYPE. An
 * optional CustomProgressDialog covers the fetch, and delivery is skipped when the activity is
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

public class FetchBannerListTask extends
		AsyncTask<Object, Void, List<CatOrPlace>> {
	private CustomProgressDialog _progressDialog;
	private Activity _activity;
	private DBFetchListener fetchListener;
	private boolean showDialog = false;

	/**
	 * constructor
	 */
	public FetchBannerListTask(Activity activity,
			DBFetchListener fetchListener, boolean showDialog) {
		this._activity = activity;
		this.fetchListener = fetchListener;
		this.showDialog = showDialog;
	}

	@Override
	protected List<CatOrPlace> doInBackground(Object... params) {
		List<CatOrPlace> itemList = new ArrayList<CatOrPlace>();
		try {
			// Exceptions are printed and swallowed, so a failure yields whatever was added,
			// possibly an empty list.
			PlacemarkCategoryDao.fetchBannersData(itemList, _activity);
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
	protected void onPostExecute(List<CatOrPlace> listData) {
		if (showDialog) {
			// Dismiss errors are ignored so delivery is not blocked.
			try {
				_progressDialog.dismiss();
				_progressDialog = null;
			} catch (Exception ex) {
			}
		}
		// Only a live activity receives the result; the dialog has already been dismissed.
		if (!_activity.isFinishing()) {
			fetchListener.listFetched(listData, DBFetchListener.BANNER_TYPE);
		}
	}
}
