/*
 * Checks bookmarking end to end on the app's screens, then checks the two id stores directly. The
 * first test toggles the star on a place card and checks that the Bookmarks category lists the
 * place, then shows nothing once it is removed. The second saves, finds and removes ids so that no
 * id is matched as part of a longer one.
 */
package com.belmeno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.belmeno.db.BookmarkDAO;
import com.belmeno.db.DBSaveManager;
import com.belmeno.db.UltimDAO;
import com.pritetia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The star on the place card, the bookmarks category and the stores of bookmarked and paid-only places. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

	/**
	 * Returns the resource id the star image on the open dialog was created from, which tells
	 * which icon is shown.
	 */
	private static int star(Device d) {
		return shadowOf(((ImageView) d.dialog().findViewById(R.id.iv_fav)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theStarTogglesABookmarkThatTheBookmarksCategoryLists() {
		Device d = new Device();
		d.start(BelmeNo.class);
		d.tap("visitor");
		d.tap("Lodging");
		d.tap("Hôtel Miramar");
		assertEquals(R.drawable.bookmarks_off, star(d));
		d.tap("#iv_fav");
		assertEquals(R.drawable.bookmarks_on, star(d));
		d.back();
		d.back();

		d.tap("Bookmarks");
		assertTrue(d.screen(), d.screen().contains("title: Bookmarks\n  [Button] Back\n  [Image #myBtn]\n  EditText \"\" (Search)\n"
				+ "  row: Hôtel Miramar | Arradon |  -  | Lodging"));
		d.tap("Hôtel Miramar");
		// Opened from the Bookmarks list, a bookmarked place shows a third icon rather than
		// bookmarks_on.
		assertEquals(R.drawable.bookmarks, star(d));
		d.tap("#iv_fav");
		assertEquals(R.drawable.bookmarks_off, star(d));
		d.back();
		d.back();

		d.tap("Bookmarks");
		assertTrue(d.screen(), d.screen().endsWith("title: Bookmarks\n  [Button] Back\n  [Image #myBtn]\n  EditText \"\" (Search)\n"
				+ "  Nothing found here."));
	}

	@Test
	public void bookmarkedAndPaidOnlyIdsAreStoredWrappedSoNoIdMatchesInsideAnother() {
		new Device();
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		DBSaveManager.initializeSharedPreferences(activity);

		// 1 and 4 are parts of 14, so these checks show each id is matched whole.
		BookmarkDAO.savePlacemark("4");
		BookmarkDAO.savePlacemark("14");
		BookmarkDAO.savePlacemark("9");
		assertTrue(BookmarkDAO.existPlacemark("14"));
		assertFalse(BookmarkDAO.existPlacemark("1"));
		// The joined text keeps the order in which ids were saved.
		assertEquals("4,14,9", BookmarkDAO.getAllPlacemarksAsString());
		BookmarkDAO.removePlacemark("4");
		assertFalse(BookmarkDAO.existPlacemark("4"));
		assertTrue(BookmarkDAO.existPlacemark("14"));
		assertEquals("14,9", BookmarkDAO.getAllPlacemarksAsString());
		BookmarkDAO.removePlacemark("14");
		assertEquals("9", BookmarkDAO.getAllPlacemarksAsString());
		BookmarkDAO.removePlacemark("9");
		assertArrayEquals(new String[0], BookmarkDAO.getAllPlacemarks());

		UltimDAO.saveUltimPlacemark("2002");
		// Saving the same id twice stores it once.
		UltimDAO.saveUltimPlacemark("2002");
		UltimDAO.saveUltimPlacemark("20");
		assertEquals("2002,20", UltimDAO.getAllUltimPlacemarksAsString());
		assertFalse(UltimDAO.existUltimPlacemark("200"));
		UltimDAO.removeUltimPlacemark("2002");
		assertFalse(UltimDAO.existUltimPlacemark("2002"));
		assertEquals("20", UltimDAO.getAllUltimPlacemarksAsString());
	}
}
