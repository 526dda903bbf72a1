/*
 * Checks the place card: which options it shows, and what each does when tapped, whether an
 * outside intent, a web view, a dialog or the buy screen. Most tests skip the listing: place()
 * builds a CatOrPlace, and card() opens it through PlacemarkOpenner and settles the device.
 * Intents leaving the app are read through Device.outside(). The static PlacemarkOpenner.openCtr
 * and the UltimDAO paid list carry state into the behaviour the tests check.
 */
package com.belmeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmeno.config.PlacemarkOpenner;
import com.belmeno.custom.NewMapViewer;
import com.belmeno.custom.WebViewActivity;
import com.belmeno.db.UltimDAO;
import com.pritetia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The place card: its options, what each does, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlaceCardTest {

	/**
	 * Toggles the telephony feature on the shadow package manager; the tests show that Call uses
	 * skype: without it and tel: with it.
	 */
	private static void telephony(boolean on) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TELEPHONY, on);
	}

	/**
	 * Fails, listing the intents, unless exactly one was sent, then returns it.
	 */
	private static Intent only(List<Intent> intents) {
		assertEquals(intents.toString(), 1, intents.size());
		return intents.get(0);
	}

	/** A place as the listing hands it to the card. */
	private static CatOrPlace place(String id, String description) {
		// The owner id "100" is the Restaurants category id seen in the long-press test. There is
		// no image, and isPlacemark makes it open as a place rather than a category.
		CatOrPlace cat = new CatOrPlace(id, "Test place", description, null, null, false);
		cat.ownerId = "100";
		cat.isPlacemark = true;
		return cat;
	}

	private static void card(Device d, CatOrPlace cat) {
		// Settling lets the dialog, web view or outside intent appear before the test reads it.
		new PlacemarkOpenner(d.top(), cat).managePlaceMark();
		d.settle();
	}

	@Test
	public void tappingAPlaceShowsItsCardAndEachOptionDoesItsAction() {
		Device d = new Device();
		d.start(BelmeNo.class);
		d.tap("visitor");
		d.tap("Restaurants");
		d.tap("Crêperie du Port");
		// The options appear in a fixed order after the close and favourite images.
		assertTrue(d.screen(), d.screen().endsWith("dialog 1:\n  Crêperie du Port\n  [Image #iv_fav]\n  [Image #iv_close]\n"
				+ "  [Button] Show on map\n  [Button] Call\n  [Button] Itinerary\n  [Button] Visit the website\n"
				+ "  [Button] See the menu\n  [Button] Booking\n  [Button] E-mail\n  [Button] Opening hours\n  [Button] Annual closing"));

		d.tap("Opening hours");
		assertTrue(d.screen(), d.screen().endsWith("  Opening hours\n  Monday\n  12:00-14:00 \n  Tuesday\n  12:00-14:00 \n"
				+ "  Wednesday\n  Closed\n  Thursday\n  12:00-14:00 \n  Friday\n  12:00-22:00 \n  Saturday\n  12:00-23:00 \n"
				+ "  Sunday\n  12:00-15:00 "));
		d.back();
		// Back from the hours closes the whole card, so the place is tapped again before each
		// option.
		assertNull(d.dialog());

		d.tap("Crêperie du Port");
		d.tap("Annual closing");
		assertTrue(d.screen(), d.screen().endsWith("  Annual closing\n  From 5 August to 20 September"));
		d.back();

		// no telephony here: the number goes to skype
		d.tap("Crêperie du Port");
		d.tap("Call");
		// The telephony feature is off in this test, so the number gets the skype: scheme.
		assertEquals("skype:0297000001", only(d.outside()).getData().toString());

		d.tap("Crêperie du Port");
		d.tap("E-mail");
		// The mail goes through a chooser; the address is in the wrapped intent's EXTRA_EMAIL.
		Intent chooser = only(d.outside());
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("contact@creperie.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		d.tap("Crêperie du Port");
		d.tap("Visit the website");
		// The description URL gets a query of JSON-like values: lang, contacts, daily hours,
		// booking and restoMenu. The link keys are written without quotes.
		assertTrue(d.screen(), d.screen().contains("[WebView] http://www.creperie.example/index.php?lang={\"name\":\"en\"}"
				+ "&contacts={\"name\":\"Contacts\",\"mail\":\"contact@creperie.example\",\"Cell1\":\"0297000001\"}"
				+ "&daily={\"name\":\"DailyOpen\",\"Monday\":\"12:00-14:00\",\"Tuesday\":\"12:00-14:00\",\"Wednesday\":\"Closed\","
				+ "\"Thursday\":\"12:00-14:00\",\"Friday\":\"12:00-22:00\",\"Saturday\":\"12:00-23:00\",\"Sunday\":\"12:00-15:00\"}"
				+ "&booking={\"name\":\"Booking\",link:\"http://www.creperie.example/booking.html\"}"
				+ "&restoMenu={\"name\":\"Menuname\",link:\"http://www.creperie.example/menu.html\"}"));
		d.back();

		d.tap("Crêperie du Port");
		d.tap("See the menu");
		assertTrue(d.screen(), d.screen().contains("[WebView] http://www.creperie.example/menu.html"));
		d.back();

		d.tap("Crêperie du Port");
		d.tap("Show on map");
		// The map receives the place itself as CATEGORY_OBJ.
		assertEquals("1001", ((CatOrPlace) d.top(NewMapViewer.class).getIntent().getSerializableExtra("CATEGORY_OBJ")).Id);
	}

	@Test
	public void aLongPressOnACategoryOffersAllItsPlacesOnTheMap() {
		Device d = new Device();
		d.start(BelmeNo.class);
		d.tap("visitor");
		d.longTap("Restaurants");
		assertTrue(d.screen(), d.screen().endsWith("dialog 1:\n  Restaurants\n  [Image #iv_close]\n  [Button] Show all on map"));
		d.tap("Show all on map");
		Intent intent = d.top(NewMapViewer.class).getIntent();
		// A long press sends the category with SHOW_ALL set, so the map shows all of its places.
		assertTrue(intent.getBooleanExtra("SHOW_ALL", false));
		assertEquals("100", ((CatOrPlace) intent.getSerializableExtra("CATEGORY_OBJ")).Id);
	}

	@Test
	public void aLoneLinkRunsAtOnceWhileACallOrSeveralOptionsShowTheCard() {
		Device d = new Device();
		// Started at the listing directly, so the cards below are opened on it without any taps.
		d.start(ListingActivity.class);

		// A description that is only a link opens the in-app web view at once, titled with the
		// place name.
		card(d, place("11", "http://www.site.example/"));
		assertEquals("Test place", ((TextView) d.top(WebViewActivity.class).findViewById(R.id.myText)).getText().toString());
		d.back();

		card(d, place("12", "<iframe src=\"//www.youtube.com/embed/abc\"></iframe>"));
		assertNull(d.dialog());
		assertEquals("http://www.youtube.com/embed/abc", only(d.outside()).getData().toString());

		CatOrPlace mail = place("13", null);
		// A phone of "0" adds no Call option, so the e-mail is the only option and runs at once.
		mail.Contact_phone = "0";
		mail.Contact_email = "a@site.example";
		card(d, mail);
		assertNull(d.dialog());
		assertEquals(Intent.ACTION_CHOOSER, only(d.outside()).getAction());

		// places of the 360-degree category go to the browser with the link in their description
		CatOrPlace view = place("14", "<iframe src=\"http://www.view.example/360.php?p=1\"></iframe>");
		// Places under this owner id are the 360-degree views.
		view.ownerId = "1374059023016";
		card(d, view);
		assertEquals("http://www.view.example/360.php?p=1", only(d.outside()).getData().toString());

		CatOrPlace call = place("15", null);
		call.Contact_phone = "0297";
		card(d, call);
		assertTrue(d.screen(), d.screen().endsWith("dialog 1:\n  Test place\n  [Image #iv_fav]\n  [Image #iv_close]\n  [Button] Call"));
		// openCtr counts shown cards; closing one brings it back to 0.
		assertEquals(1, PlacemarkOpenner.openCtr);
		d.tap("#iv_close");
		assertEquals(0, PlacemarkOpenner.openCtr);
		// no more than five cards are counted open
		PlacemarkOpenner.openCtr = 5;
		card(d, call);
		assertNull(d.dialog());
	}

	@Test
	public void paidOnlyPlacesGreyTheirOptionsWhichLeadToTheBuyScreen() {
		Device d = new Device();
		d.start(ListingActivity.class);
		CatOrPlace paid = place("16", "http://www.site.example/");
		paid.Contact_phone = "0297";
		// Marks place 16 as paid-only.
		UltimDAO.saveUltimPlacemark("16");
		card(d, paid);
		LinearLayout buttons = (LinearLayout) d.dialog().findViewById(R.id.ll_possibleBtns);
		assertEquals("Call", ((Button) buttons.getChildAt(0)).getText().toString());
		// Call stays white while the website option, second, is dark grey; tapping a grey option
		// opens the buy screen.
		assertEquals(Color.WHITE, ((Button) buttons.getChildAt(0)).getCurrentTextColor());
		assertEquals(Color.DKGRAY, ((Button) buttons.getChildAt(1)).getCurrentTextColor());
		d.tap("Visit the website");
		d.top(BuyScreenActivity.class);
	}

	@Test
	public void theWebsiteUrlNumbersTheJsonPhonesAndDropsIncompleteHours() {
		Device d = new Device();
		d.start(ListingActivity.class);
		CatOrPlace cat = place("17", "http://www.site.example/p.php?id=3");
		// The empty Fax is dropped and the others are renumbered Cell1 and Cell2 in order. Hours
		// giving only Monday are incomplete, so no daily parameter appears in the URL.
		cat.Contact_phone = "{\"Phone\":\"01\",\"Fax\":\"\",\"Cell\":\"06\"}";
		cat.dailyHourBusiness = "{\"mo\":\"9-12\"}";
		cat.splitBookingUrl("http://www.site.example/book.html");
		card(d, cat);
		d.tap("Visit the website");
		assertTrue(d.screen(), d.screen().endsWith("[WebView] http://www.site.example/p.php?id=3&lang={\"name\":\"en\"}"
				+ "&contacts={\"name\":\"Contacts\",\"Cell1\":\"01\",\"Cell2\":\"06\"}"
				+ "&booking={\"name\":\"Booking\",link:\"http://www.site.example/book.html\"}"));
		d.back();

		// a PDF website goes to a chooser as it is, a PDF menu to a viewer
		CatOrPlace pdf = place("18", "http://www.site.example/card.pdf");
		pdf.Contact_phone = "0297";
		pdf.splitMenuUrl("http://www.site.example/menu.pdf");
		card(d, pdf);
		d.tap("Visit the website");
		Intent chooser = only(d.outside());
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the PDF link unchanged.
		assertEquals("http://www.site.example/card.pdf", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().toString());
		card(d, pdf);
		d.tap("See the menu");
		assertEquals("http://www.site.example/menu.pdf", only(d.outside()).getData().toString());
	}

	@Test
	public void phoneListsGetAButtonANumberAndPlainHoursShowAsTheyAre() {
		telephony(true);
		Device d = new Device();
		d.start(ListingActivity.class);
		Activity list = d.top();
		CatOrPlace cat = place("19", null);

		// Each key of a JSON phone object becomes a button "Key: number"; tapping one sends
		// ACTION_CALL with tel: now that telephony is on.
		cat.Contact_phone = "{\"Phone\":\"0297000002\",\"Cell\":\"0612000002\"}";
		card(d, cat);
		d.tap("Call");
		assertTrue(d.screen(), d.screen().endsWith("  [Button] Phone: 0297000002\n  [Button] Cell: 0612000002"));
		d.tap("Cell: 0612000002");
		Intent call = only(d.outside());
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0612000002", call.getData().toString());
		d.back();

		// Array form: a leading p means Phone and c means Cell, so "p0297000003" shows as "Phone:
		// 0297000003".
		cat.Contact_phone = "[\"p0297000003\",\"c0612000003\"]";
		card(d, cat);
		d.tap("Call");
		assertTrue(d.screen(), d.screen().endsWith("  [Button] Phone: 0297000003\n  [Button] Cell: 0612000003"));
		d.tap("Phone: 0297000003");
		assertEquals("tel:0297000003", only(d.outside()).getData().toString());
		d.back();

		// hours that are not JSON show as they are
		new PlacemarkOpenner(list, cat, "By appointment").manageOpeningHours();
		d.settle();
		assertTrue(d.screen(), d.screen().endsWith("  Opening hours\n  By appointment"));
	}

	@Test
	public void closingMonthsShowTheirDatesAndPlacesThatGoStraightToTheirSiteLeaveCardsOpenable() {
		Device d = new Device();
		d.start(ListingActivity.class);
		Activity list = d.top();

		// closing dates given by month
		new PlacemarkOpenner(list, place("20", null), "{\"12\":\"24/12-31/12\",\"08\":\"5/08-20/09\"}").manageAnnualClosing();
		d.settle();
		assertTrue(d.screen(), d.screen().endsWith("  Annual closing\n  From 5 August to 20 September\n  From 24 December to 31 December"));
		d.back();

		// a 360-degree view whose link is https
		CatOrPlace view = place("21", "<iframe src=\"https://www.view.example/360.php?p=2\"></iframe>");
		view.ownerId = "1374059023016";
		card(d, view);
		assertEquals("https://www.view.example/360.php?p=2", only(d.outside()).getData().toString());

		// places of owner 381 open their website without a card, as often as the user likes
		CatOrPlace site = place("22", "http://www.site.example/");
		site.ownerId = "381";
		site.Contact_phone = "0297";
		// Five openings in a row, each reaching the web view, and the card for place 23 still
		// shows afterwards, so these openings do not use up the limit of five.
		for (int i = 0; i < 5; i++) {
			card(d, site);
			d.top(WebViewActivity.class);
			d.back();
		}
		CatOrPlace call = place("23", null);
		call.Contact_phone = "0297";
		card(d, call);
		assertTrue(d.screen(), d.screen().endsWith("dialog 1:\n  Test place\n  [Image #iv_fav]\n  [Image #iv_close]\n  [Button] Call"));
	}
}
