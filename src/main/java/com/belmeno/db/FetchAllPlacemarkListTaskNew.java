/*
 * Creating an instance starts a worker thread that loads every placemark of the given owner. A
 * Handler on the creating thread shows NewMapViewer.ll_progress when the worker starts, then hides
 * it and passes the list to the listener tagged ALL_CATEGORY_PLACEMARK_TYPE. The no-argument
 * Handler uses the constructing thread's Looper, so the object must be built on a thread that has
 * one, such as the UI thread.
 */
package com.belmeno.db;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.belmeno.CatOrPlace;
import com.belmeno.custom.DBFetchListener;
import com.belmeno.custom.NewMapViewer;

import java.util.ArrayList;
import java.util.List;

/**
 * fetches all placemarks of the owner on a worker thread, showing the map's
 * progress view meanwhile
 */
public class FetchAllPlacemarkListTaskNew extends Thread {
	private Activity _activity;
	private DBFetchListener fetchListener;
	private final int THREAD_START = 0;
	private final int THREAD_END = 1;
	/**
	 * Built as a field initialiser, so it exists before the constructor starts the worker.
	 */
	private Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case THREAD_START:
				NewMapViewer.ll_progress.setVisibility(View.VISIBLE);
				break;
			case THREAD_END:
				NewMapViewer.ll_progress.setVisibility(View.GONE);
				if (!_activity.isFinishing()) {
					fetchListener.listFetched((List<CatOrPlace>) msg.obj, DBFetchListener.ALL_CATEGORY_PLACEMARK_TYPE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * constructor
	 */
	public FetchAllPlacemarkListTaskNew(Activity activity,
			DBFetchListener fetchListener, boolean showDialog, final CatOrPlace owner) {
		this._activity = activity;
		this.fetchListener = fetchListener;

		// owner is declared final so this anonymous Runnable can read it on the worker thread.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = _handler.obtainMessage(THREAD_START);
				_handler.sendMessage(msg);
				List<CatOrPlace> itemList = new ArrayList<CatOrPlace>();
				
				// An exception is printed and the end message still follows, so the progress view
				// is always hidden.
				try {
					PlacemarkCategoryDao.fetchAllPlacemarkData(itemList, owner,
							_activity);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// The list rides in msg.obj and is cast back in handleMessage.
				msg = _handler
						.obtainMessage(
								THREAD_END, itemList);
				_handler.sendMessage(msg);
			}
		});
		t.start();
	}

}
