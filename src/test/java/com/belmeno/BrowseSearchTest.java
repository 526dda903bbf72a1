/*
 * Drives the app from its launcher through the first-run screen into the root listing. It then
 * checks browsing, search, and how the listing screen loads its data and holds resources. Two
 * tests hold a lock the loaders use, so a screen is built before its data is in, then release it
 * and settle to see the screen catch up.
 */
package com.belmeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmeno.common.CommonStateParams;
import com.belmeno.db.DBConnection;
import com.belmeno.db.PlacemarkCategoryDao;
import com.pritetia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Browsing the guide's categories and searching it, on the listing screen the app opens. */
@RunWith(RobolectricTestRunner.class)
public class BrowseSearchTest {

	@Test
	public void browseOpensSubcategoriesThenPlacesAndBackReturns() {
		Device d = new Device();
		d.start(BelmeNo.class);
		// Choosing visitor on the first-run screen opens the root listing.
		d.tap("visitor");
		String root = d.screen();
		assertTrue(root, root.contains("[Button] Map"));
		assertTrue(root, root.contains("row: Beaches | [CheckBox off]"));
		assertTrue(root, root.contains("row: Lodging\n  row: Restaurants"));

		d.tap("Beaches");
		String beaches = d.screen();
		assertTrue(beaches, beaches.contains("title: Beaches\n  [Button] Back"));
		// Subcategories come before the places of a category, and each place row shows its town
		// and category.
		assertTrue(beaches, beaches.contains("row: Coves | [CheckBox off]\n"
				+ "  row: Plage de Conleau | Vannes |  -  | Beaches\n"
				+ "  row: Port du Crouesty | Arradon |  -  | Beaches\n"
				+ "  row: Réserve de Séné | Vannes |  -  | Beaches"));
		// KML colours are aabbggrr; a place with a special KML shows in the fixed blue
		assertEquals(0xffffc000, titleColour(d, R.id.scroller, 1));
		assertEquals(0xff00bfff, titleColour(d, R.id.scroller, 2));

		d.tap("Coves");
		assertTrue(d.screen().contains("title: Coves"));
		assertTrue(d.screen().contains("row: Crique du Moine | Monks Island |  -  | Coves"));
		d.back();
		assertTrue(d.screen().contains("title: Beaches"));
		// The on-screen Back button returns to the root just as the system back did.
		d.tap("Back");
		assertTrue(d.screen().contains("title: Pritetia Du Morbihan Island"));

		d.tap("Événements");
		String empty = d.screen();
		// An empty category shows only the message, with no rows.
		assertTrue(empty, empty.contains("Nothing found here.") && !empty.contains("row:"));
		d.back();
		d.tap("#myBtn");
		d.top(OldSettingsActivity.class);
	}

	@Test
	public void searchShowsMatchesFromTheThirdLetterAndOpensThem() {
		Device d = new Device();
		d.start(BelmeNo.class);
		d.tap("visitor");
		ListingActivity list = d.top(ListingActivity.class);
		// With the search data already loaded, the box is enabled and the menu is fully opaque.
		assertTrue(list.findViewById(R.id.actb).isEnabled());
		assertTrue(list.findViewById(R.id.myMenu).getAlpha() >= 1f);

		// Two letters are not enough to start a search.
		d.type("cr");
		assertFalse(d.screen().contains("Crêperie"));
		d.type("cre");
		String found = d.screen();
		// cre matches Crêperie, so matching ignores accents, and the results replace the category
		// rows.
		assertTrue(found, found.contains("\"cre\"\n  row: Crêperie du Port | Vannes |  -  | Restaurants") && !found.contains("Beaches"));
		TextView title = (TextView) row(d, R.id.scearchResult, 0).findViewById(R.id.tv_title);
		Spanned text = (Spanned) title.getText();
		ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		// Exactly the matched letters, as written in the title, are coloured orange.
		assertEquals("Crê", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
		assertEquals(list.getResources().getColor(R.color.orange), spans[0].getForegroundColor());

		d.tap("Crêperie du Port");
		assertTrue(d.screen().contains("dialog 1:\n  Crêperie du Port"));
		d.back();
		// The first back closes the place dialog; the second clears the search and shows the root
		// rows again.
		d.back();
		String closed = d.screen();
		assertTrue(closed, closed.contains("EditText \"\"") && closed.contains("row: Beaches"));

		d.type("bras");
		assertTrue(d.screen().contains("row: Brasseries\n  row: Brasserie des Îles"));
		// The cancel button empties the box and drops the results.
		d.tap("#searchcancel");
		String cancelled = d.screen();
		assertTrue(cancelled, cancelled.contains("EditText \"\"") && !cancelled.contains("Brasserie des"));
	}

	@Test
	public void searchBoxIsDisabledAndMenuDimmedUntilTheSearchDataIsIn() {
		Device d = new Device();
		d.start(BelmeNo.class);
		d.tap("visitor");
		// Dropping the search data makes the next listing screen load it again.
		CommonStateParams.searchList = null;
		Object mutex = ReflectionHelpers.getStaticField(PlacemarkCategoryDao.class, "mutex");
		ListingActivity early;
		// Holding the loader's lock keeps the data out, so the new screen starts with search
		// disabled and the menu at half opacity.
		synchronized (mutex) {
			early = Robolectric.buildActivity(ListingActivity.class).setup().get();
			assertFalse(early.findViewById(R.id.actb).isEnabled());
			assertEquals(0.5f, early.findViewById(R.id.myMenu).getAlpha(), 0.001f);
		}
		// Once the lock is released, settling lets the load finish and enable the box on the
		// screen already built.
		d.settle();
		assertTrue(early.findViewById(R.id.actb).isEnabled());
	}

	@Test
	public void leavingTheListAndComingBackKeepsOneScreenLockOneReceiverAndNoLoadingDialogOpen() {
		Device d = new Device();
		// Makes the listing screen hold a wake lock while it is shown.
		CommonStateParams.ENABLE_POWER_DISPLAY = true;
		d.start(BelmeNo.class);
		d.tap("visitor");
		ListingActivity root = d.top(ListingActivity.class);
		PowerManager.WakeLock first = ReflectionHelpers.getField(root, "mWakeLock");
		assertTrue(first.isHeld());
		d.tap("#myBtn");
		d.top(OldSettingsActivity.class);
		// Leaving releases the lock. Coming back takes a new one, so the field then holds a
		// different, held lock while the first stays released.
		assertFalse(first.isHeld());
		d.back();
		assertFalse(first.isHeld());
		assertTrue(((PowerManager.WakeLock) ReflectionHelpers.getField(root, "mWakeLock")).isHeld());
		int toasts = ShadowToast.shownToastCount();
		root.sendBroadcast(new Intent("com.belmeno.networknotavailable"));
		d.settle();
		// Exactly one toast for the broadcast shows that leaving and returning did not register a
		// second receiver.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		// a list left and opened again before its first load is in: each load closes its dialog
		synchronized (DBConnection.class) {
			// The lock keeps the first load pending while the screen goes through stop, restart
			// and resume.
			Robolectric.buildActivity(ListingActivity.class).setup().pause().stop().restart().resume();
		}
		d.settle();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void theSearchDataCanBeInBeforeTheListingScreenIs() {
		Device d = new Device();
		d.start(BelmeNo.class);
		// as the first-run screen does, before any listing screen exists; the main looper runs the
		// post that follows it
		PlacemarkCategoryDao.FetchCompleteData(d.top(OneTimeScreenActivity.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(CommonStateParams.searchList.isEmpty());
		d.tap("visitor");
		// The listing screen sees the data loaded earlier and enables search at once.
		assertTrue(d.top(ListingActivity.class).findViewById(R.id.actb).isEnabled());
	}

	private static View row(Device d, int listId, int position) {
		// getChildAt counts only rows that have views on screen, so position is the visible row,
		// not the adapter position.
		d.screen();
		return ((ListView) d.top().findViewById(listId)).getChildAt(position);
	}

	private static int titleColour(Device d, int listId, int position) {
		return ((TextView) row(d, listId, position).findViewById(R.id.tv_title)).getCurrentTextColor();
	}
}
