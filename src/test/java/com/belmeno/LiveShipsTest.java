/*
 * Checks the live-ships screens by tapping visible text through Device and comparing the text that
 * screen() returns. The static CommonStateParams.LEAVE_CHECKFOR_PAID switches paid access on, and
 * before it is set each entry point leads to BuyScreenActivity. One test runs the placemark fetch
 * task directly and collects the boat names it delivers. Another reads the LiveBoats table after
 * the feed has loaded. The last builds a boat by hand and follows the card's wake lock.
 */
package com.belmeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.widget.ImageView;

import com.belmeno.common.CommonStateParams;
import com.belmeno.custom.DBFetchListener;
import com.belmeno.db.DBConnection;
import com.belmeno.db.FetchLiveCheckboxPlacemarkListTask;
import com.pritetia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** Live ships: the boat types and boats of the AIS feed, a boat's card, checked types on the map; paid users only. */
@RunWith(RobolectricTestRunner.class)
public class LiveShipsTest {

	/**
	 * Every test that uses this helper begins at the root list that the visitor choice leads to.
	 */
	private Device rootList() {
		Device d = new Device();
		d.start(BelmeNo.class);
		d.tap("visitor");
		return d;
	}

	@Test
	public void paidUsersSeeTheBoatTypesTheirBoatsAndABoatsCard() {
		Device d = rootList();
		// With the paid flag still off, each of the three ways in (tapping the row, long-tap "Show
		// all on map", and the checkbox) opens the buy screen. Back returns to the list each time.
		d.tap("Live ships");
		d.top(BuyScreenActivity.class);
		d.back();
		d.longTap("Live ships");
		d.tap("Show all on map");
		d.top(BuyScreenActivity.class);
		d.back();
		d.tap("[CheckBox] Live ships");
		d.top(BuyScreenActivity.class);
		d.back();

		// Set only after the refusals, so the same Device now gets through.
		CommonStateParams.LEAVE_CHECKFOR_PAID = true;
		d.tap("Live ships");
		String types = d.screen();
		assertTrue(types, types.contains("title: Live ships\n  [Button] Back\n  [Image #myBtn]\n"
				+ "  row: Ferries | [CheckBox off]\n  row: Fishing boats | [CheckBox off]\n  row: Sailing ships | [CheckBox off]"));
		d.tap("Sailing ships");
		String boats = d.screen();
		assertTrue(boats, boats.contains("title: Sailing ships\n  [Button] Back\n  [Image #myBtn]\n  row: Goeland Gris\n  row: Kerlann"));
		// Only the type rows carry checkboxes; the boats listed under a type have none.
		assertFalse(boats, boats.contains("[CheckBox"));

		d.tap("Goeland Gris");
		d.top(ShipInformationActivity.class);
		String card = d.screen();
		assertTrue(card, card.contains("title: Goeland Gris\n  [Button] Back\n  [Image #myBtn]\n"
				+ "  Speed x Course\n  6.2/300\n  Length x Breadth\n  18 * 5\n  Destination\n  Port Haliguen\n"
				+ "  Estimated Time of Arrival\n  06-01 16:00\n  Position\n  47.3900,-2.9500"));
		BitmapDrawable photo = (BitmapDrawable) ((ImageView) d.top().findViewById(R.id.boatimage)).getDrawable();
		assertEquals(160, photo.getBitmap().getWidth());

		// The first Back leaves the card and the second leaves the boat list, which lands on the
		// types screen.
		d.tap("Back");
		d.tap("Back");
		d.top(LiveShipActivity.class);
		d.tap("#myBtn");
		d.top(OldSettingsActivity.class);
	}

	@Test
	public void checkedBoatTypesGiveTheMapTheirBoatsAndTheLiveShipsBoxChecksEveryType() {
		Device d = rootList();
		CommonStateParams.LEAVE_CHECKFOR_PAID = true;
		d.tap("Live ships");
		d.tap("[CheckBox] Ferries");
		d.tap("[CheckBox] Fishing boats");
		// the live boats the map screen fetches and draws (the map itself is left out here: each
		// map screen leaves its banner timer running into the next tests)
		final List<String> onMap = new ArrayList<String>();
		// Run directly with the current activity as context. Only the two-argument callback
		// collects names; the one-argument overload is left empty.
		new FetchLiveCheckboxPlacemarkListTask(d.top(), new DBFetchListener() {
			public void listFetched(List<CatOrPlace> placeList) {
			}

			public void listFetched(List<CatOrPlace> placeList, int type) {
				for (CatOrPlace boat : placeList) {
					onMap.add(boat.getName());
				}
			}
		}, false).execute();
		// Lets the task deliver its list before the names are sorted and checked.
		d.settle();
		Collections.sort(onMap);
		// Sorted, so delivery order does not matter. Only Ferries and Fishing boats are checked,
		// so the sailing ships Goeland Gris and Kerlann are absent.
		assertEquals("[Avel Mor, Ile Verte, Sterenn Glas]", onMap.toString());
		d.back();

		// Checking the parent box checks every type beneath it, as the next assertion reads.
		d.tap("[CheckBox] Live ships");
		d.tap("Live ships");
		assertTrue(d.screen().contains("row: Ferries | [CheckBox on]\n  row: Fishing boats | [CheckBox on]\n  row: Sailing ships | [CheckBox on]"));
		// unchecking one type clears the live-ships box
		d.tap("[CheckBox] Sailing ships");
		d.back();
		assertTrue(d.screen().contains("row: Live ships | [CheckBox off]"));
	}

	@Test
	public void theFeedFillsLiveBoatsWithTheirMmsiSkipsBoatsWithoutAPointAndOfflineShowsNothing() {
		Device d = new Device();
		CommonStateParams.LEAVE_CHECKFOR_PAID = true;
		// Opened directly with its title extra, skipping the root list and the paid check that
		// rootList goes through.
		Intent liveShips = new Intent(RuntimeEnvironment.getApplication(), LiveShipActivity.class);
		liveShips.putExtra("TITLE_OF_PAGE", "Live ships");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connection can be restored after the offline pass.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the app see itself as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		d.start(liveShips);
		String offline = d.screen();
		assertTrue(offline, offline.contains("Nothing found here."));
		assertTrue(offline, offline.contains("toast: Internet Appears To Be offline"));

		shadowOf(cm).setActiveNetworkInfo(online);
		d.start(liveShips);
		// Column 1 is 1 only when the LiveBoats name has a matching boats row with an equal MMSI.
		// A missing match yields NULL, which reads as "no mmsi".
		Cursor c = DBConnection.getDatabaseInstance(d.top())
				.rawQuery("SELECT LiveBoats.Name, LiveBoats.MMSI = boats.MMSI, LiveBoats.Description FROM LiveBoats"
						+ " LEFT JOIN boats ON LiveBoats.Name = boats.Name ORDER BY LiveBoats.Name", null);
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext()) {
			rows.append(c.getString(0)).append(c.getInt(1) == 1 ? " mmsi" : " no mmsi").append('\n');
			if (c.getString(0).equals("Avel Mor")) {
				// The description is pairs written key<keyval>value and separated by <lineend>;
				// the card test below reads rows from this format.
				assertEquals("MMSI<keyval>227000101<lineend>Speed<keyval>12.5<lineend>Course<keyval>45<lineend>"
						+ "Length<keyval>45<lineend>Width<keyval>11<lineend>Dest<keyval>Quiberon<lineend>"
						+ "ETA<keyval>06-01 14:30<lineend>Pos<keyval>47.3480,-3.1530", c.getString(2));
			}
		}
		c.close();
		// Steredenn has no position, so no Point
		assertEquals("Avel Mor mmsi\nGoeland Gris mmsi\nIle Verte mmsi\nKerlann mmsi\nSterenn Glas mmsi\n", rows.toString());
	}

	@Test
	public void theShipCardShowsOnlyTheRowsItsDescriptionGivesAndKeepsThemAfterSettings() {
		Device d = new Device();
		// Makes the card hold a wake lock; the assertions below follow that lock.
		CommonStateParams.ENABLE_POWER_DISPLAY = true;
		CatOrPlace boat = new CatOrPlace();
		boat.splitName("Mystery");
		// a field with no value (ETA) is left out
		boat.splitDescription("SPEED<keyval>4<lineend>Course<keyval>90<lineend>no marker here<lineend>Dest<keyval>Vannes<lineend>ETA<keyval>");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShipInformationActivity.class);
		intent.putExtra("Parent_OBJ", boat);
		d.start(intent);
		String card = d.screen();
		assertTrue(card, card.endsWith("title: Mystery\n  [Button] Back\n  [Image #myBtn]\n"
				+ "  Speed x Course\n  4/90\n  Destination\n  Vannes"));
		// without an MMSI there is no photo to load
		assertNull(((ImageView) d.top().findViewById(R.id.boatimage)).getDrawable());

		// the screen stays on only while the card is shown
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		d.tap("#myBtn");
		d.top(OldSettingsActivity.class);
		assertFalse(lock.isHeld());
		d.back();
		// The card reads the same after returning from settings.
		assertEquals(card, d.screen());
		assertTrue(lock.isHeld());
	}
}
