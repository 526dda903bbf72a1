/*
 * Drives the app as a visitor through the settings screen and the buy screen, checking the shown
 * widgets and the values stored through DBSaveManager. The first test walks the Map and
 * Personalize panels, then opens the map to see that the satellite choice took effect. The second
 * test runs the upgrade. While IabHelper answers every purchase flow with BILLING_UNAVAILABLE,
 * nothing is recorded. Once succeedPurchasesForTest(true) makes a buy succeed, the paid flag, the
 * stored purchase and the Ultimate title bar all follow. With the paid flag cleared again, the
 * inventory query alone restores it.
 */
package com.belmeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmeno.common.CommonStateParams;
import com.belmeno.custom.NewMapViewer;
import com.belmeno.db.DBSaveManager;
import com.belmeno.inappv3.IabHelper;
import com.pritetia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings (panels, stored choices, the upgrade row) and the upgrade purchase through BillingHelper. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndUpgradeTest {

	/** The resource the left drawable of a settings choice was made from. */
	private static int box(Activity a, int id) {
		// getCompoundDrawables returns left, top, right and bottom, so index 0 is the checkbox
		// image, and its source resource id can be compared with R.drawable values.
		Drawable left = ((TextView) a.findViewById(id)).getCompoundDrawables()[0];
		return shadowOf(left).getCreatedFromResId();
	}

	/**
	 * Works like box but reads a view's background, here the title bar R.id.table_head, which
	 * changes art once the app is paid.
	 */
	private static int background(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void settingsPanelsStoreTheChoicesAndTheMapOpensInSatelliteView() {
		Device d = new Device();
		d.start(BelmeNo.class);
		d.tap("visitor");
		d.tap("#myBtn");
		OldSettingsActivity s = d.top(OldSettingsActivity.class);
		assertTrue(d.screen().contains("title: Settings"));

		d.tap("Map");
		assertTrue(d.screen().contains("title: Map\n"));
		// Map view starts checked, and tapping Satellite unchecks it, so the two choices act as a
		// radio pair.
		assertEquals(R.drawable.checked_checkbox, box(s, R.id.btn_mapview));
		d.tap("Satellite");
		assertEquals(R.drawable.checked_checkbox, box(s, R.id.btn_satelite_visitor));
		assertEquals(R.drawable.unchecked_checkbox, box(s, R.id.btn_mapview));
		d.tap("Miles");
		assertEquals(R.drawable.checked_checkbox, box(s, R.id.btn_miles));
		// With a default of true, fetchBoolean gives false only when false was actually stored, so
		// this proves that Miles wrote MAP_IN_KM rather than leaving it unset.
		assertFalse(DBSaveManager.fetchBoolean("MAP_IN_KM", true));
		d.back();
		assertTrue(d.screen().contains("title: Settings\n"));

		d.tap("Personalize");
		d.tap("#btn_register_no");
		assertEquals(R.drawable.checked_checkbox, box(s, R.id.btn_register_no));
		assertFalse(DBSaveManager.fetchBoolean("REGISTER_APPLICATION_YES", true));
		d.tap("Back");
		// Back inside Personalize returns to the main settings list instead of leaving the screen.
		assertEquals(View.VISIBLE, s.findViewById(R.id.ll_settings).getVisibility());
		d.back();

		d.top(ListingActivity.class);
		d.tap("Map");
		View map = d.top(NewMapViewer.class).findViewById(R.id.map);
		// Descends through first children until a view has a background, since the colour set by
		// GoogleMap.setMapType may sit on a child of R.id.map; each view passed on the way must be
		// a ViewGroup.
		while (map.getBackground() == null) {
			map = ((ViewGroup) map).getChildAt(0);
		}
		// 0xFF203A2C is GoogleMap.SATELLITE_COLOR; any other map type would give NORMAL_COLOR,
		// 0xFFEDE8DC.
		assertEquals(0xFF203A2C, ((ColorDrawable) map.getBackground()).getColor());
	}

	@Test
	public void theBuyScreenLeavesTheAppUnpaidUntilAPurchaseSucceeds() {
		Device d = new Device();
		d.start(BelmeNo.class);
		d.tap("visitor");
		d.tap("#myBtn");
		d.tap("Buy");
		d.top(BuyScreenActivity.class);
		// This purchase flow is answered with BILLING_UNAVAILABLE, so the buy screen stays on top
		// and neither paid marker is set.
		d.tap("Buy");
		d.top(BuyScreenActivity.class);
		assertFalse(CommonStateParams.LEAVE_CHECKFOR_PAID);
		assertFalse(DBSaveManager.fetchBoolean("PURCHASE_COMPLETED"));
		d.back();
		d.back();
		// Live ships leads to the buy screen while the app is unpaid.
		d.tap("Live ships");
		d.top(BuyScreenActivity.class);

		// From here launchPurchaseFlow succeeds and keeps the SKU in IabHelper's static owned map.
		IabHelper.succeedPurchasesForTest(true);
		d.tap("Buy");
		ListingActivity list = d.top(ListingActivity.class);
		assertTrue(CommonStateParams.LEAVE_CHECKFOR_PAID);
		assertTrue(DBSaveManager.fetchBoolean("PURCHASE_COMPLETED"));
		assertEquals(R.drawable.topbarultim, background(list, R.id.table_head));
		assertTrue(d.screen(), d.screen().contains("title: Pritetia Du Morbihan Island Ultimate"));

		d.tap("#myBtn");
		OldSettingsActivity s = d.top(OldSettingsActivity.class);
		assertEquals(View.GONE, s.findViewById(R.id.ll_buy_row).getVisibility());
		assertEquals(R.drawable.topbarultim, background(s, R.id.table_head));

		// a new process starts unpaid (nothing reads PURCHASE_COMPLETED at start): the buy screen's
		// inventory query restores the upgrade, and buying it again is answered as already owned
		d.back();
		// Clears the paid flag as a fresh start would, while the owned map still holds the SKU.
		// The buy screen's inventory query finds it and sets the flag again before any tap.
		CommonStateParams.LEAVE_CHECKFOR_PAID = false;
		d.tap("Live ships");
		d.top(BuyScreenActivity.class);
		assertTrue(CommonStateParams.LEAVE_CHECKFOR_PAID);
		d.tap("Buy");
		// A second purchase of an owned SKU gets ITEM_ALREADY_OWNED (7), which the app shows as
		// this dialog.
		assertTrue(d.screen(), d.screen().contains("dialog 1:\n  You have already Purchased this earlier"));
	}
}
