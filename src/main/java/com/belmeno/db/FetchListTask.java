/*
 * AsyncTask that loads category data for an owner through PlacemarkCategoryDao.fetchCategoryData
 * on a background thread. It passes both the owner and its Id. An optional CustomProgressDialog
 * covers the fetch. On completion the dialog is always dismissed, and the untagged list goes to
 * the listener only when the activity is still running.
 */
package com.belmeno.db;

import android.app.Activity;
import android.os.AsyncTask;

import com.belmeno.CatOrPlace;
import com.belmeno.common.CustomProgressDialog;
import com.belmeno.custom.DBFetchListener;

import java.util.ArrayList;
import java.util.List;

public class FetchListTask extends
		AsyncTask<Object, Void, List<CatOrPlace>> {
	private CustomProgressDialog _progressDialog;
	private Activity _activity;
	private DBFetchListener fetchListener;
	private String ownerId;
	private CatOrPlace owner;
	private boolean showDialog = false;

	/**
	 * constructor
	 */
	public FetchListTask(Activity activity, DBFetchListener fetchListener,
			boolean showDialog, CatOrPlace owner) {
		this._activity = activity;
		this.fetchListener = fetchListener;
		this.showDialog = showDialog;

		this.owner = owner;
		// Reads owner.Id at construction, so a null owner throws here, before the task is
		// executed.
		this.ownerId = owner.Id;
	}

	@Override
	protected List<CatOrPlace> doInBackground(Object... params) {
		List<CatOrPlace> itemList = new ArrayList<CatOrPlace>();
		try {
			// Exceptions are printed and swallowed; a failure returns the list as it stands,
			// possibly empty.
			PlacemarkCategoryDao.fetchCategoryData(ownerId,owner, itemList, _activity);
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
		// When the activity is finishing, the dialog is dismissed and no result is delivered.
		if (_activity.isFinishing()) {
			try {
				if (showDialog)
					_progressDialog.dismiss();
			} catch (Exception ex) {
			}
			// Cleared even when dismiss threw, unlike the other branch.
			_progressDialog = null;
		} else {
			if (showDialog) {
				try {
					_progressDialog.dismiss();
					_progressDialog = null;
				} catch (Exception ex) {
				}
			}
			// One-argument callback, with no type tag.
			fetchListener.listFetched(listData);
		}
	}
}
