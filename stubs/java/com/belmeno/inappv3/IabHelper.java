/*
 * Stand-in for the in-app billing v3 helper (IabHelper). The billing service is not part of this
 * build, so the stand-in answers as a store where nothing was bought and nothing can be bought:
 * setup succeeds, the inventory holds no purchase, and a purchase flow ends in failure
 * (BILLING_UNAVAILABLE). Only a test may change that, through succeedPurchasesForTest. Listeners are
 * called on the main looper, as the real helper returns on the UI thread; mAsyncInProgress is true
 * while an asynchronous operation runs.
 */
package com.belmeno.inappv3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {

	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static final String TAG = "IabHelper";

	/** Set only by succeedPurchasesForTest. */
	private static boolean purchasesSucceed = false;
	/** What was bought while purchasesSucceed was on, by SKU; the store's record of the user. */
	private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

	/** True while an asynchronous operation runs; read from other threads. */
	volatile boolean mAsyncInProgress = false;
	private boolean debugLogging = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** No store answers here, so no signature is checked with the key. */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/**
	 * For tests only: with on, a purchase flow succeeds and the bought item is owned from then on;
	 * with off, purchase flows fail again and everything bought is forgotten.
	 */
	public static void succeedPurchasesForTest(boolean on) {
		purchasesSucceed = on;
		if (!on) {
			owned.clear();
		}
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting setup.");
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		logDebug("Querying inventory.");
		// Unlike the real helper, which throws IllegalStateException when setup has not finished
		// or another asynchronous operation runs, this stub starts every operation without
		// checking.
		mAsyncInProgress = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				Inventory inventory = new Inventory(owned);
				mAsyncInProgress = false;
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	/** No purchase screen is started, so no activity result comes back for requestCode. */
	public void launchPurchaseFlow(Activity act, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
		logDebug("Purchase flow for " + sku + ".");
		mAsyncInProgress = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				mAsyncInProgress = false;
				if (!purchasesSucceed) {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing Unavailable"), null);
				} else if (owned.containsKey(sku)) {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item Already Owned"), null);
				} else {
					Purchase purchase = new Purchase(sku);
					owned.put(sku, purchase);
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
				}
			}
		});
	}

	/** The listener may be null. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		logDebug("Consuming " + purchase.getSku() + ".");
		mAsyncInProgress = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				if (owned.remove(purchase.getSku()) != null) {
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
				} else {
					result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item Not Owned");
				}
				mAsyncInProgress = false;
				if (listener != null) {
					listener.onConsumeFinished(purchase, result);
				}
			}
		});
	}

	/** No purchase flow starts an activity here, so no result is ever this helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Drops the listener calls still waiting; none is made after this. */
	public void dispose() {
		logDebug("Disposing.");
		handler.removeCallbacksAndMessages(null);
		mAsyncInProgress = false;
	}

	private void logDebug(String message) {
		if (debugLogging) {
			Log.d(TAG, message);
		}
	}
}
