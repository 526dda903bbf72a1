/*
 * Exercises WebViewActivity, both through the app's own navigation and by starting it directly
 * with a chosen CommonStateParams.url. Links are fed to the WebView client as a tap would feed
 * them: tel and mailto leave the app, and plain http pages load in place. The url may also be an
 * iframe snippet or a KML address. The tests check which iframe source loads in place, which is
 * sent out, and how a KML address is wrapped into the overlay page's URL along with the position
 * and the place's ids.
 */
package com.belmeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.webkit.WebView;

import com.belmeno.common.CommonStateParams;
import com.belmeno.custom.WebViewActivity;
import com.belmeno.db.DBSaveManager;
import com.pritetia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web page screen: the page of the selected place, its links, its buttons. */
@RunWith(RobolectricTestRunner.class)
public class WebPageScreenTest {

	/**
	 * Fails, listing the intents, unless there is exactly one, and returns it.
	 */
	private static Intent only(List<Intent> intents) {
		assertEquals(intents.toString(), 1, intents.size());
		return intents.get(0);
	}

	/** The page asks to follow a link, as when a person taps it. */
	private static void follow(Device d, String url) {
		WebView web = (WebView) d.top().findViewById(R.id.webview);
		// When the client declines the link, a real WebView would load it itself; the shadow does
		// not, so loadUrl is called to match.
		if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
			web.loadUrl(url);
		}
		d.settle();
	}

	/** The screen opened for a link, as the place card opens it. */
	private static void open(Device d, String url) {
		// Id 21 and owner 300 come back as placemark_id=21 and category_id=300 in the overlay URL.
		CatOrPlace cat = new CatOrPlace("21", "Test page", null, null, null, false);
		cat.ownerId = "300";
		CommonStateParams.selectedCat = cat;
		CommonStateParams.owner_id = cat.ownerId;
		CommonStateParams.url = url;
		// BelmeNo is not started on this path, so preferences are set up here from a bare
		// activity's context.
		DBSaveManager.initializeSharedPreferences(Robolectric.buildActivity(Activity.class).get());
		d.start(WebViewActivity.class);
	}

	@Test
	public void theWebsiteOptionShowsThePageWhoseLinksDialAndMail() {
		// The device is given telephony so that a tel: link can be expected to dial.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		Device d = new Device();
		d.start(BelmeNo.class);
		d.tap("visitor");
		d.tap("Lodging");
		d.tap("Manoir Remarquable");
		d.tap("Visit the website");
		// The website address is loaded with lang={"name":"en"} added as its query.
		assertTrue(d.screen(), d.screen().endsWith("title: Manoir Remarquable\n  [Button] Back\n  [Image #myBtn]\n"
				+ "  [WebView] http://www.manoir.example/?lang={\"name\":\"en\"}"));

		follow(d, "tel:0297000009");
		Intent dial = only(d.outside());
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0297000009", dial.getData().toString());
		follow(d, "mailto:info@manoir.example");
		// The outside intent for mailto is a chooser; the mail intent carrying the address is
		// inside it as EXTRA_INTENT.
		Intent mail = only(d.outside()).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@manoir.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		follow(d, "http://www.manoir.example/rooms.html");
		assertTrue(d.screen(), d.screen().endsWith("[WebView] http://www.manoir.example/rooms.html"));

		// The page's Back button returns to the listing, and its #myBtn opens settings, as it does
		// on the list.
		d.tap("Back");
		d.top(ListingActivity.class);
		d.tap("Manoir Remarquable");
		d.tap("Visit the website");
		d.tap("#myBtn");
		d.top(OldSettingsActivity.class);
	}

	@Test
	public void videoIframeAndKmlLinksEachGoTheirOwnWay() {
		Device d = new Device();
		open(d, "<iframe width=\"853\" height=\"480\" src=\"//www.youtube.com/embed/abc\"></iframe>");
		assertTrue(d.screen(), d.screen().endsWith("[WebView] http://www.youtube.com/embed/abc"));
		d.back();

		open(d, "<iframe width=\"853\" height=\"480\" src=\"http://video.example/v/7\" frameborder=\"0\"></iframe>");
		// A src from any other host is sent out as an intent, and the page screen closes, so
		// nothing is on top.
		assertEquals("http://video.example/v/7", only(d.outside()).getData().toString());
		assertEquals(null, d.top());

		// The GPS fix gives lat=47.6 and long=-2.8 in the overlay URL.
		d.gps(47.6, -2.8);
		open(d, "http://www.kml-feed.example/kml/harbour.kml");
		assertTrue(d.screen(), d.screen().endsWith("[WebView] http://map-overlay.example/php/WebOverlay/GoogleMapOverlay.php"
				+ "?kml_src=http://www.kml-feed.example/kml/harbour.kml&map_id=google.maps.MapTypeId.SATELLITE"
				+ "&lat=47.6&long=-2.8&placemark_id=21&category_id=300&landscape=1&iPad=0"));
	}

	@Test
	public void anIframeWithABareAttributeOpensItsSourceAndAKmlAddressKeepsItsQueryAndItsUpdatesEnd() {
		Device d = new Device();
		open(d, "<iframe src=\"http://video.example/v/7\" width=\"640\" allowfullscreen></iframe>");
		assertEquals("http://video.example/v/7", only(d.outside()).getData().toString());
		assertEquals(null, d.top());

		d.gps(47.6, -2.8);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Counts the location listeners before opening, so that after back the count must be the
		// same again.
		int listening = shadowOf(lm).getLocationUpdateListeners().size();
		open(d, "http://www.kml-feed.example/kml/harbour.kml?layer=2&lang=fr");
		// The KML query is encoded: ? becomes %3F, = becomes %3D and & becomes %26. This keeps
		// layer and lang inside kml_src instead of splitting the overlay's own query.
		assertTrue(d.screen(), d.screen().endsWith("[WebView] http://map-overlay.example/php/WebOverlay/GoogleMapOverlay.php"
				+ "?kml_src=http://www.kml-feed.example/kml/harbour.kml%3Flayer%3D2%26lang%3Dfr&map_id=google.maps.MapTypeId.SATELLITE"
				+ "&lat=47.6&long=-2.8&placemark_id=21&category_id=300&landscape=1&iPad=0"));
		d.back();
		// leaving the page ends its location updates
		assertEquals(listening, shadowOf(lm).getLocationUpdateListeners().size());
	}
}
