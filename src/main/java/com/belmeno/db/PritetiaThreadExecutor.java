/*
 * Chains up to three background loads and delivers each list to one DBFetchListener on the
 * Handler's thread. When showAll is set, the constructor starts a first worker that loads all
 * placemarks for the owner. Its end message reports ALL_CATEGORY_PLACEMARK_TYPE and, unless
 * showPath is set, starts thread2. thread2 loads the checked placemarks, reports
 * ALL_CHECKBOX_PLACEMARK_TYPE and then starts thread3, which parses the live boat KML and reports
 * LIVE_CHECKBOX_PLACEMARK_TYPE. Each step runs only while the activity is not finishing.
 */
package com.belmeno.db;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.belmeno.CatOrPlace;
import com.belmeno.common.LiveBoatsKMLParser;
import com.belmeno.custom.DBFetchListener;

import java.util.ArrayList;
import java.util.List;

public class PritetiaThreadExecutor {

	/**
	 * Shared by all workers. The first worker fills the list created here. thread2 and thread3
	 * each replace it with a new list before filling it, so a list already handed to the listener
	 * is not appended to.
	 */
	List<CatOrPlace> itemList = new ArrayList<CatOrPlace>();

	/**
	 * A Thread can be started only once, so each chain runs at most once per instance. A second
	 * start throws IllegalThreadStateException.
	 */
	public Thread thread3;
	public Thread thread2;

	private final int THREAD1_START = 0, THREAD1_END = 1;

	private final int THREAD2_START = 2, THREAD2_END = 3;

	private final int THREAD3_START = 4, THREAD3_END = 5;

	private Handler _handler;

	private Activity _activity;

	private DBFetchListener fetchListener;

	private boolean showPath;

	public PritetiaThreadExecutor(boolean showAll, boolean showPath, Activity activity, DBFetchListener fetchListener,
			boolean showDialog, CatOrPlace owner) {
		_activity = activity;
		this.fetchListener = fetchListener;
		this.showPath = showPath;

		thread2 = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = _handler.obtainMessage(THREAD2_START);
				_handler.sendMessage(msg);

				try {
					itemList = new ArrayList<CatOrPlace>();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					PlacemarkCategoryDao.fetchAllCheckboxPlacemarkData(itemList, _activity);
					System.out.println(itemList.size());
				} catch (Exception e) {
					e.printStackTrace();
				}
				msg = _handler.obtainMessage(THREAD2_END, itemList);
				_handler.sendMessage(msg);

			}
		});

		thread3 = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = _handler.obtainMessage(THREAD3_START);
				_handler.sendMessage(msg);

				try {
					itemList = new ArrayList<CatOrPlace>();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					LiveBoatsKMLParser.runParseOnKML(_activity);
					LiveBoatsDAO.fetchAllCheckboxPlacemarkData(itemList, _activity);
					System.out.println(itemList.size());
				} catch (Exception e) {
					e.printStackTrace();
				}
				msg = _handler.obtainMessage(THREAD3_END, itemList);
				_handler.sendMessage(msg);

			}
		});

		// Assigned after the threads are built but before any of them starts. The runnables read
		// this field only when they run, so it is set by then. START messages have no case here
		// and are dropped.
		_handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case THREAD1_END:
					if (!_activity.isFinishing()) {
						PritetiaThreadExecutor.this.fetchListener.listFetched((List<CatOrPlace>) msg.obj, DBFetchListener.ALL_CATEGORY_PLACEMARK_TYPE);
						// When showPath is set, the chain stops after the first list.
						if (!PritetiaThreadExecutor.this.showPath) {
							PritetiaThreadExecutor.this.thread2.start();

						}
					}
					break;
				case THREAD2_END:
					if (!_activity.isFinishing()) {
						PritetiaThreadExecutor.this.fetchListener.listFetched((List<CatOrPlace>) msg.obj, DBFetchListener.ALL_CHECKBOX_PLACEMARK_TYPE);

						PritetiaThreadExecutor.this.thread3.start();

					}
					break;
				case THREAD3_END:
					if (!_activity.isFinishing()) {
						PritetiaThreadExecutor.this.fetchListener.listFetched((List<CatOrPlace>) msg.obj, DBFetchListener.LIVE_CHECKBOX_PLACEMARK_TYPE);

					}
					break;
				}
			}
		};

		// Without showAll, nothing starts here, and no list is delivered unless a caller starts
		// thread2 or thread3 directly.
		if (showAll) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = _handler.obtainMessage(THREAD1_START);
					_handler.sendMessage(msg);

					try {
						PlacemarkCategoryDao.fetchAllPlacemarkData(itemList, owner, _activity);
						System.out.println(itemList.size());
					} catch (Exception e) {
						e.printStackTrace();
					}
					msg = _handler.obtainMessage(THREAD1_END, itemList);
					_handler.sendMessage(msg);

				}
			});
			thread.start();
		}

	}

}
