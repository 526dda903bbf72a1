package com.belmeno;

import android.app.IntentService;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.maps.GeoPoint;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A route from the directions service. Started as a service with the directions URL as its data,
 * it reads the route's points, distance and duration, and sends them back as a DistanceArrayItem
 * in the message's obj through the EXTRA_MESSENGER extra. A failure sends an item with no points.
 */
public class DistanceArrayItem extends IntentService {

	/** Bounds of the last route read; the map fits its camera to them after drawing the route. */
	public static LatLngBounds routeBounds;

	public List<GeoPoint> geopontList = new ArrayList<GeoPoint>();
	public GeoPoint middlePoint;
	public int lat_span;
	public int lng_span;
	public String distance;
	public String duration;
	public String extra;

	public DistanceArrayItem() {
		super("DistanceArrayItem");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Each request fills and sends a fresh item, so the service's own fields are never used
		// for results.
		DistanceArrayItem dai = new DistanceArrayItem();
		dai.extra = intent.getStringExtra("ext");
		try {
			InputStream in = new URL(intent.getData().toString()).openStream();
			try {
				dai.readRoute(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Points read before the failure are dropped, so the receiver sees an empty list.
			dai.geopontList.clear();
		}
		Message msg = Message.obtain();
		msg.obj = dai;
		// A missing messenger or a receiver that is gone only prints the stack trace.
		try {
			((Messenger) intent.getExtras().get("com.belmeno.EXTRA_MESSENGER")).send(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Reads the first route's first leg: the start of its first step, then the end of each step. */
	private void readRoute(Document doc) {
		NodeList legs = doc.getElementsByTagName("leg");
		// With no leg, nothing is set: no points, null distance, duration and middlePoint, and
		// routeBounds keeps the previous route.
		if (legs.getLength() == 0) {
			return;
		}
		Element leg = (Element) legs.item(0);
		NodeList steps = leg.getElementsByTagName("step");
		for (int i = 0; i < steps.getLength(); i++) {
			Element step = (Element) steps.item(i);
			if (i == 0) {
				geopontList.add(readPoint(step, "start_location"));
			}
			geopontList.add(readPoint(step, "end_location"));
		}
		// Only direct children of the leg are read, so each step's own distance and duration are
		// skipped.
		for (Node n = leg.getFirstChild(); n != null; n = n.getNextSibling()) {
			if ("distance".equals(n.getNodeName())) {
				distance = childText((Element) n, "text");
			} else if ("duration".equals(n.getNodeName())) {
				duration = childText((Element) n, "text");
			}
		}
		int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE, minLng = Integer.MAX_VALUE, maxLng = Integer.MIN_VALUE;
		for (GeoPoint p : geopontList) {
			minLat = Math.min(minLat, p.getLatitudeE6());
			maxLat = Math.max(maxLat, p.getLatitudeE6());
			minLng = Math.min(minLng, p.getLongitudeE6());
			maxLng = Math.max(maxLng, p.getLongitudeE6());
		}
		// With no points the min and max stay at their start values, so the spans and bounds are
		// not computed.
		if (!geopontList.isEmpty()) {
			lat_span = maxLat - minLat;
			lng_span = maxLng - minLng;
			// Midpoint in microdegrees: latitudes 45000000 and 46000000 give 45500000.
			middlePoint = new GeoPoint((minLat + maxLat) / 2, (minLng + maxLng) / 2);
			// LatLng takes degrees, so the microdegree values are divided by 1e6.
			routeBounds = new LatLngBounds(new LatLng(minLat / 1e6, minLng / 1e6), new LatLng(maxLat / 1e6, maxLng / 1e6));
		}
	}

	private static GeoPoint readPoint(Element step, String name) {
		Element location = (Element) step.getElementsByTagName(name).item(0);
		// Degrees become rounded microdegrees: 48.5 gives 48500000.
		return new GeoPoint((int) Math.round(Double.parseDouble(childText(location, "lat")) * 1e6),
				(int) Math.round(Double.parseDouble(childText(location, "lng")) * 1e6));
	}

	private static String childText(Element parent, String name) {
		// Throws when the child is missing. Inside readRoute that reaches the catch in
		// onHandleIntent, and an item with no points is sent.
		return parent.getElementsByTagName(name).item(0).getTextContent().trim();
	}
}
