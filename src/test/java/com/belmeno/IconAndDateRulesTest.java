package com.belmeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belmeno.common.AppUtil;
import com.pritetia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the list icons and the paid-only places rest on. */
@RunWith(RobolectricTestRunner.class)
public class IconAndDateRulesTest {

	/**
	 * A place with no date, or with a date that doesn't parse, never counts as over; only a parsed
	 * date in the past does.
	 */
	@Test
	public void aPlaceIsOverOnlyWhenItsDateParsesAndHasPassed() {
		CatOrPlace place = new CatOrPlace();
		assertFalse(CatOrPlace.isDodOver(place));
		place.dod = "next summer";
		assertFalse(CatOrPlace.isDodOver(place));
		place.dod = "2045-06-01";
		assertFalse(CatOrPlace.isDodOver(place));
		place.dod = "2015-01-01";
		assertTrue(CatOrPlace.isDodOver(place));
	}

	@Test
	public void theIconIsTheDrawableNamedAfterTheUrlsFileName() {
		Context context = RuntimeEnvironment.getApplication();
		// The name comes from the URL's last path part, lowercased and without its extension:
		// "Restaurant_Brasserie.png" gives restaurant_brasserie.
		assertEquals(R.drawable.restaurant_brasserie,
				AppUtil.getResourceIdForIcon("http://cdn.example/icons/Restaurant_Brasserie.png", context, ""));
		// The suffix goes after the name, so "hotel_miramar_crouesty" with "_large" looks up
		// hotel_miramar_crouesty_large.
		assertEquals(R.drawable.hotel_miramar_crouesty_large,
				AppUtil.getResourceIdForIcon("hotel_miramar_crouesty", context, "_large"));
		// a name that starts with a digit is looked up as chg_<name>, which the app doesn't ship
		assertEquals(0, AppUtil.getResourceIdForIcon("360.png", context, ""));
	}
}
