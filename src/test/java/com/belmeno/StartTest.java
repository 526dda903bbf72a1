/*
 * Checks start-up: the first launch shows the first-run screen, and answering visitor opens the
 * root list of eight categories. Once back has sent the app to the background, a new launch goes
 * straight to the list, so the first-run answer was kept.
 */
package com.belmeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.pritetia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the first-run screen once, then the guide's root list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunAsksVisitorOrResidentThenLaterStartsOpenTheRootList() {
		Device d = new Device();
		d.start(BelmeNo.class);
		d.top(OneTimeScreenActivity.class);
		d.tap("visitor");

		ListingActivity list = d.top(ListingActivity.class);
		assertEquals("Pritetia Du Morbihan Island", ((TextView) list.findViewById(R.id.myText)).getText().toString());
		ListView rows = (ListView) list.findViewById(R.id.scroller);
		// Eight rows, indices 0 to 7, so index 7 is the last one.
		assertEquals(8, rows.getAdapter().getCount());
		assertEquals("Restaurants", ((CatOrPlace) rows.getAdapter().getItem(6)).getName());
		// the trailing category comes last whatever its name
		assertEquals("Other islands", ((CatOrPlace) rows.getAdapter().getItem(7)).getName());
		assertTrue(d.screen().contains("Restaurants"));

		d.back();
		assertTrue(d.inBackground());
		// Going straight to ListingActivity here shows the first-run screen is not asked again.
		d.start(BelmeNo.class);
		d.top(ListingActivity.class);
	}
}
