/*
 * Runs a background load of live boat placemarks and hands the result to a listener on the thread
 * that built this object. The constructor builds a Handler, stores its arguments and starts one
 * worker thread. The worker posts a start message that shows the shared progress bar on
 * NewMapViewer, parses the live boat KML, queries the checked live boats and posts the list in an
 * end message. On the end message the handler hides the progress bar and passes the list to the
 * listener, unless the activity is finishing.
 */
package com.belmeno.db;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.belmeno.CatOrPlace;
import com.belmeno.common.CustomProgressDialog;
import com.belmeno.common.LiveBoatsKMLParser;
import com.belmeno.custom.DBFetchListener;
import com.belmeno.custom.NewMapViewer;

import java.util.ArrayList;
import java.util.List;

public class FetchLiveCheckboxPlacemarkListTaskNew {

	private boolean showDialog = false;

	private DBFetchListener fetchListener;

	private CustomProgressDialog _progressDialog;

	private final int THREAD_START = 0, THREAD_END = 1;
	
	private Handler _handler;
	
	private Activity _activity;

	public FetchLiveCheckboxPlacemarkListTaskNew(Activity activity, DBFetchListener fetchListener,
			boolean showDialog) {

		// A Handler built with no arguments binds to the Looper of the constructing thread, so
		// this object must be built on a thread that has a Looper, normally the UI thread.
		_handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case THREAD_START:
					NewMapViewer.ll_progress.setVisibility(View.VISIBLE);
					break;
				case THREAD_END:
					NewMapViewer.ll_progress.setVisibility(View.GONE);
					if (!_activity.isFinishing()) {
						FetchLiveCheckboxPlacemarkListTaskNew.this.fetchListener.listFetched((List<CatOrPlace>) msg.obj, DBFetchListener.LIVE_CHECKBOX_PLACEMARK_TYPE);

					}
					break;
				}
			}
		};

		_activity = activity;
		this.fetchListener = fetchListener;
		this.showDialog = showDialog;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = _handler.obtainMessage(THREAD_START);
				_handler.sendMessage(msg);

				List<CatOrPlace> itemList = new ArrayList<CatOrPlace>();
				// If parsing throws, the query is skipped and the listener still gets the empty
				// list.
				try {
					LiveBoatsKMLParser.runParseOnKML(_activity);
					LiveBoatsDAO.fetchAllCheckboxPlacemarkData(itemList, _activity);

				} catch (Exception e) {
					e.printStackTrace();
				}
				msg = _handler.obtainMessage(THREAD_END, itemList);
				_handler.sendMessage(msg);
			}
		});
		thread.start();

	}

}
