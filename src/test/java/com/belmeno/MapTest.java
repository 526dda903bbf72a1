package com.belmeno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.belmeno.beans.KMLBean;
import com.belmeno.common.CommonStateParams;
import com.belmeno.common.KMLParser;
import com.belmeno.custom.NewMapViewer;
import com.belmeno.db.CheckboxDAO;
import com.belmeno.db.DBSaveManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.PolygonOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.util.ReflectionHelpers;

/**
 * The map screen (markers, overlays, banners, marker taps, map type, camera) and the checkbox
 * categories whose places it shows. Each test leaves the map by back: a map left open keeps its
 * banner rotation running.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/**
	 * Reads the private mMap field by name, so renaming it breaks these helpers only at run time.
	 */
	private static GoogleMap map(Device d) {
		return ReflectionHelpers.getField(d.top(NewMapViewer.class), "mMap");
	}

	/** What the stand-in map holds: its "polygons" or "groundOverlays". */
	private static List<?> drawn(Device d, String kind) {
		return ReflectionHelpers.getField(map(d), kind);
	}

	/** The map type as the stand-in shows it: its background colour. */
	private static int mapColor(Device d) {
		View surface = ReflectionHelpers.getField(map(d), "surface");
		return ((ColorDrawable) surface.getBackground()).getColor();
	}

	@Test
	public void theRootMapShowsThePlacesOverlaysAndBannerAndFollowsSettingsAndPosition() {
		Device d = new Device();
		d.start(BelmeNo.class);
		d.tap("visitor");
		d.tap("Map");

		String screen = d.screen();
		assertTrue(screen, screen.contains("title: Pritetia Du Morbihan Island"));
		for (String name : new String[] { "Crêperie du Port", "Le Grand Large", "Brasserie des Îles", "Hôtel Miramar",
				"Ancien Hôtel", "Manoir Remarquable", "Plage de Conleau", "Crique du Moine" }) {
			assertTrue(name + "\n" + screen, screen.contains("[Image] " + name + "\n"));
		}
		// no marker without a position, and the special-KML places are their polygon and ground overlay
		for (String name : new String[] { "Golfe en vidéo", "Vannes in 360", "Port du Crouesty", "Réserve de Séné" }) {
			assertFalse(name, screen.contains(name));
		}
		// One polygon. Its fill turns the KML bytes 7f,ff,00,00 (alpha, blue, green, red) into
		// Android's argb 0x7f0000ff.
		List<?> polygons = drawn(d, "polygons");
		assertEquals(1, polygons.size());
		// the KML colour 7fff0000 is aabbggrr: half-transparent blue
		assertEquals(0x7f0000ff, ((PolygonOptions) polygons.get(0)).getFillColor());
		assertEquals(1, drawn(d, "groundOverlays").size());
		// With no position known, the camera opens on the guide's area: latitude 47.583, zoom 9.
		CameraPosition camera = map(d).getCameraPosition();
		assertEquals(47.583, camera.target.latitude, 0.001);
		assertEquals(9, camera.zoom, 0.01);

		d.tap("Le Grand Large");
		screen = d.screen();
		assertTrue(screen, screen.contains("dialog 1:\n  Le Grand Large"));
		assertTrue(screen, screen.contains("[Button] See the menu"));
		// A card opened from a marker has no "Show on map", since the place is already shown. The
		// banner's card below has it.
		assertFalse(screen, screen.contains("Show on map"));
		d.back();

		// the banner showing opens its place's card, with the map option
		d.tap("#banner");
		screen = d.screen();
		assertTrue(screen, screen.contains("dialog 1:\n  Le Grand Large"));
		assertTrue(screen, screen.contains("[Button] Show on map"));
		d.back();

		// The map type is read from the surface colour, so only a change is asserted, not a
		// particular value.
		int mapType = mapColor(d);
		d.tap("#myBtn");
		d.tap("#btn_mapsettings");
		d.tap("Satellite");
		d.back();
		d.back();
		assertNotEquals(mapType, mapColor(d));

		// A position fix adds the ME marker.
		d.gps(47.6, -2.8);
		assertTrue(d.screen().contains("[Image] ME\n"));
		d.back();

		// a category's places only; the position lies in the guide's area, so the camera is around it
		d.longTap("Restaurants");
		d.tap("Show all on map");
		screen = d.screen();
		assertTrue(screen, screen.contains("title: Restaurants"));
		assertTrue(screen, screen.contains("[Image] Crêperie du Port"));
		assertTrue(screen, screen.contains("[Image] Brasserie des Îles"));
		assertFalse(screen, screen.contains("Hôtel Miramar"));
		assertFalse(screen, screen.contains("Plage de Conleau"));
		camera = map(d).getCameraPosition();
		// The camera centres exactly on the fix (47.6, -2.8) at zoom 15, not on the guide's
		// default at zoom 9.
		assertEquals(47.6, camera.target.latitude, 1e-6);
		assertEquals(-2.8, camera.target.longitude, 1e-6);
		assertEquals(15, camera.zoom, 0.01);
		d.back();
		d.top(ListingActivity.class);
	}

	@Test
	public void aCheckedCategoryIsStoredWithItsChildrenAndItsPlacesShowAroundAPlace() {
		Device d = new Device();
		d.start(BelmeNo.class);
		d.tap("visitor");
		d.tap("[CheckBox] Beaches");
		// Checking Beaches stores its own id and its child Coves' id, comma-joined: "300,301".
		assertEquals("300,301", CheckboxDAO.getAllCheckboxsAsString());
		assertTrue(d.screen().contains("row: Beaches | [CheckBox on]"));

		d.tap("Beaches");
		assertTrue(d.screen().contains("row: Coves | [CheckBox on]"));
		// the place's one option, its map: the place, and the places of the checked categories
		d.tap("Plage de Conleau");
		String screen = d.screen();
		assertTrue(screen, screen.contains("title: Plage de Conleau"));
		assertTrue(screen, screen.contains("[Image] Plage de Conleau"));
		assertTrue(screen, screen.contains("[Image] Crique du Moine"));
		assertFalse(screen, screen.contains("Crêperie du Port"));
		assertEquals(1, drawn(d, "polygons").size());
		CameraPosition camera = map(d).getCameraPosition();
		// A single place's map centres on that place at zoom 18.
		assertEquals(47.633, camera.target.latitude, 1e-6);
		assertEquals(18, camera.zoom, 0.01);
		d.back();

		// unchecking a child clears it and its owner
		d.tap("[CheckBox] Coves");
		// Nothing stored gives an empty string.
		assertEquals("", CheckboxDAO.getAllCheckboxsAsString());
		d.back();
		assertTrue(d.screen().contains("row: Beaches | [CheckBox off]"));
	}

	@Test
	public void theCheckboxStoreKeepsEachIdOnceAndApartFromLongerIds() {
		new Device();
		DBSaveManager.initializeSharedPreferences(Robolectric.buildActivity(BelmeNo.class).get());
		CheckboxDAO.saveCheckbox("300");
		assertArrayEquals(new String[] { "300" }, CheckboxDAO.getAllCheckboxs());
		CheckboxDAO.saveCheckbox("30");
		CheckboxDAO.saveCheckbox("301");
		CheckboxDAO.saveCheckbox("30");
		assertEquals("300,30,301", CheckboxDAO.getAllCheckboxsAsString());
		CheckboxDAO.removeCheckbox("30");
		CheckboxDAO.removeCheckbox("3");
		assertFalse(CheckboxDAO.existCheckbox("30"));
		assertTrue(CheckboxDAO.existCheckbox_list("300"));
		assertEquals("300,301", CheckboxDAO.getAllCheckboxsAsString());
	}

	@Test
	public void aKmlPointWithoutAltitudeGivesItsPosition() {
		// KML gives longitude first: "-2.85,47.55" is lon -2.85, lat 47.55. No third altitude
		// value is needed.
		KMLBean bean = KMLParser.runParseOnKML("<kml><Placemark><Point><coordinates>-2.85,47.55</coordinates></Point></Placemark></kml>");
		assertEquals("-2.85", bean.longitude);
		assertEquals("47.55", bean.latitude);
	}

	@Test
	public void theBannerRotationStopsQuietlyWhenTheLastBannerExpiresOrNoBannerImageLoads() {
		Device d = new Device();
		d.start(BelmeNo.class);
		d.tap("visitor");
		CatOrPlace over = new CatOrPlace("9001", "Old offer", null, "www_new.png", null, false);
		// A dod date in the past makes the banner expired, so opening the map drops it from
		// bannersList.
		over.dod = "2015-01-01";
		CommonStateParams.bannersList = new ArrayList<CatOrPlace>(Arrays.asList(over));
		d.tap("Map");
		// the expired banner is gone; the next tick finds no banner
		assertTrue(CommonStateParams.bannersList.isEmpty());
		// The tick runs by hand rather than by timer. With the list empty, it must return without
		// throwing.
		ReflectionHelpers.<Runnable>getField(d.top(NewMapViewer.class), "Timer_Tick").run();
		d.back();

		// no banner image loads: each tick tries them once, and the map and its banner stay
		CatOrPlace noImage = new CatOrPlace("9002", "No image", null, "missing_banner.png", null, false);
		// The same imageless banner twice: a failed load removes nothing from the list.
		CommonStateParams.bannersList = new ArrayList<CatOrPlace>(Arrays.asList(noImage, noImage));
		d.tap("Map");
		ReflectionHelpers.<Runnable>getField(d.top(NewMapViewer.class), "Timer_Tick").run();
		assertEquals(2, CommonStateParams.bannersList.size());
		// Without a loaded image, tapping the banner opens no card and the map stays on top.
		d.tap("#banner");
		d.top(NewMapViewer.class);
		d.back();
		d.top(ListingActivity.class);
	}
}
