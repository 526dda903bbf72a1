/*
 * Screen for buying the upgrade. It starts the billing setup as soon as it opens and runs the
 * purchase when the buy button is tapped. Activity results go to the billing helper first, and the
 * helper is released before the screen is destroyed.
 */
package com.belmeno;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.pritetia.R;
import com.belmeno.db.DBSaveManager;
import com.belmeno.inappv3.BillingHelper;

/**
 * The upgrade purchase: the buy button runs the purchase flow of BillingHelper.
 */
public class BuyScreenActivity extends BaseListingActivity {

	private BillingHelper billingHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DBSaveManager.initializeSharedPreferences(this);
		// Must come before setContentView, or Android refuses the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_screen);
		findViewById(R.id.btn_buy).setOnClickListener(this);
		billingHelper = new BillingHelper(this);
		billingHelper.initiateBilling();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_buy) {
			billingHelper.initiatePurchase();
		}
	}

	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper claims the results of its own purchase flow; any other result goes to the
		// default handling.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		billingHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void setType() {
		type = BaseListingActivity.TYPE_BUY_SCREEN;
	}
}
