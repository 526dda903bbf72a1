/*
 * Tests of the itinerary, through the app and through its directions service. The first test
 * drives the app with a Device: it opens a place's itinerary, feeds a GPS position, then reads the
 * screen text and the polylines kept in the map's fields, and later stops the stub server to check
 * the alert. The second runs the DistanceArrayItem intent service directly through directions(),
 * which collects the one reply it sends back. A new Device comes first in each test so the app's
 * static state is reset and the server runs.
 */
package com.belmeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.belmeno.custom.NewMapViewer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.maps.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The itinerary: the route from the position to a place, and the directions it is read from. */
@RunWith(RobolectricTestRunner.class)
public class ItineraryTest {

	/**
	 * directions() appends each test's origin and destination to this and sets the result as the
	 * intent's data.
	 */
	private static final String DIRECTIONS = "http://maps.googleapis.com/maps/api/directions/xml?sensor=false&units=metric";

	@Test
	public void theItineraryDrawsTheRouteFromThePositionAndAlertsWhenNoRouteComes() {
		Device d = new Device();
		d.start(BelmeNo.class);
		d.tap("visitor");
		d.tap("Restaurants");
		d.tap("Crêperie du Port");
		d.tap("Itinerary");
		// no position yet: the route waits for the first one
		String screen = d.screen();
		// Until gps() reports a position, no distance line appears.
		assertTrue(screen, screen.contains("title: Crêperie du Port") && !screen.contains("km"));
		d.gps(47.6, -2.8);

		screen = d.screen();
		// The leg's distance and duration follow the Itinerary button in the screen text.
		assertTrue(screen, screen.contains("  Itinerary\n  6.5 km\n  10 mins\n"));
		GoogleMap map = ReflectionHelpers.getField(d.top(NewMapViewer.class), "mMap");
		List<PolylineOptions> lines = ReflectionHelpers.getField(map, "polylines");
		assertEquals(1, lines.size());
		List<LatLng> route = lines.get(0).getPoints();
		assertEquals(47.6, route.get(0).latitude, 1e-6);
		assertEquals(-2.8, route.get(0).longitude, 1e-6);
		assertEquals(47.651, route.get(route.size() - 1).latitude, 1e-6);
		assertEquals(-2.757, route.get(route.size() - 1).longitude, 1e-6);
		d.back();

		// With the server down the directions request fails, so the map shows an alert instead of
		// a route.
		StubServer.stop();
		d.tap("Crêperie du Port");
		d.tap("Itinerary");
		screen = d.screen();
		assertTrue(screen, screen.contains("Unable to calculate route on google."));
		assertFalse(screen, screen.contains("km"));
		d.back();
		d.back();
		// The first back closes the alert and the second closes the map, leaving the listing on
		// top.
		d.top(ListingActivity.class);
	}

	/** Runs the service on a directions URL as the map starts it; returns what it sends back. */
	private static DistanceArrayItem directions(String query) {
		final List<Object> sent = new ArrayList<Object>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				sent.add(msg.obj);
			}
		};
		Intent intent = new Intent();
		intent.setData(Uri.parse(DIRECTIONS + query));
		intent.putExtra("ext", "from the map");
		// The service replies through this Messenger, and idleMainLooper below delivers the reply
		// to the handler.
		intent.putExtra("com.belmeno.EXTRA_MESSENGER", new Messenger(handler));
		Robolectric.buildIntentService(DistanceArrayItem.class, intent).create().handleIntent().destroy();
		ShadowLooper.idleMainLooper();
		assertEquals(1, sent.size());
		return (DistanceArrayItem) sent.get(0);
	}

	@Test
	public void theDirectionsGiveTheRoutesPointsSpansAndTextsAndNoPointsOnFailure() {
		// Built only to reset static state such as routeBounds and to start the server.
		new Device();
		DistanceArrayItem route = directions("&origin=47.6,-2.8&destination=47.651,-2.757");
		// the start, then the end of each of the stand-in's ten steps
		assertEquals(11, route.geopontList.size());
		GeoPoint first = route.geopontList.get(0);
		GeoPoint last = route.geopontList.get(10);
		assertEquals(47600000, first.getLatitudeE6());
		assertEquals(-2800000, first.getLongitudeE6());
		assertEquals(47651000, last.getLatitudeE6());
		assertEquals(-2757000, last.getLongitudeE6());
		// Spans are the differences of the ends: 47651000 - 47600000 = 51000 and -2757000 -
		// (-2800000) = 43000; the middle is their mean, as (47600000 + 47651000) / 2 = 47625500.
		assertEquals(51000, route.lat_span);
		assertEquals(43000, route.lng_span);
		assertEquals(47625500, route.middlePoint.getLatitudeE6());
		assertEquals(-2778500, route.middlePoint.getLongitudeE6());
		// the leg's totals, not a step's
		assertEquals("6.5 km", route.distance);
		assertEquals("10 mins", route.duration);
		assertEquals("from the map", route.extra);
		// routeBounds is static and set by the service: its southwest holds the lower latitude and
		// its northeast the larger longitude.
		assertEquals(47.6, DistanceArrayItem.routeBounds.southwest.latitude, 1e-6);
		assertEquals(-2.757, DistanceArrayItem.routeBounds.northeast.longitude, 1e-6);

		// the service refuses a request without a destination
		route = directions("&origin=47.6,-2.8");
		// A refused request still sends one reply, with no points and no distance but the extra
		// kept.
		assertEquals(0, route.geopontList.size());
		assertNull(route.distance);
		assertEquals("from the map", route.extra);
	}
}
