/*
 * Creating an instance runs the fetch: the constructor starts a worker thread that loads the
 * checked placemarks, and a Handler brings the start and end events back to the creating thread.
 * The start message shows NewMapViewer.ll_progress; the end message hides it and passes the list
 * to the listener with type 1. The no-argument Handler binds to the creating thread's Looper, so
 * construction must happen on a thread that has one, such as the UI thread.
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
 * fetches the checked placemarks on a worker thread, showing the map's
 * progress view meanwhile
 */
public class FetchAllCheckboxPlacemarkListTaskNew {
	private Activity _activity;
	private DBFetchListener fetchListener;
	private boolean showDialog = false;
	private final int THREAD_START = 0;
	private final int THREAD_END = 1;
	/**
	 * Built during field initialisation, before the constructor body starts the worker, so it
	 * exists when the first message is sent.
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
					// The list travels in msg.obj, so the cast restores its type.
					fetchListener.listFetched((List<CatOrPlace>) msg.obj, 1);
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
	public FetchAllCheckboxPlacemarkListTaskNew(Activity activity,
			DBFetchListener fetchListener, boolean showDialog) {
		this._activity = activity;
		this.fetchListener = fetchListener;
		this.showDialog = showDialog;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Sent before the fetch so the progress view appears while it runs.
				Message msg = _handler.obtainMessage(THREAD_START);
				_handler.sendMessage(msg);
				List<CatOrPlace> itemList = new ArrayList<CatOrPlace>();

				// An exception is printed and the end message is still sent, so the progress view
				// is hidden and the listener gets a possibly empty list.
				try {
					PlacemarkCategoryDao.fetchAllCheckboxPlacemarkData(itemList,
							_activity);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				msg = _handler.obtainMessage(THREAD_END, itemList);
				_handler.sendMessage(msg);
			}
		});
		t.start();
	}

}
