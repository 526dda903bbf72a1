/*
 * Stand-in for Google Play services' LocationClient: hands on to Android's LocationManager. connect()
 * reports onConnected on the main looper; updates come from the GPS provider, the first at once when
 * a position is known.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {

	private final LocationManager locationManager;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<LocationListener, android.location.LocationListener>();
	private boolean connecting = false;
	private boolean connected = false;

	private final Runnable reportConnected = new Runnable() {
		@Override
		public void run() {
			connecting = false;
			connected = true;
			callbacks.onConnected(null);
		}
	};

	/** Connecting cannot fail here, so failedListener is never called. */
	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.callbacks = callbacks;
	}

	/** Does nothing while connecting or connected. */
	public void connect() {
		if (connecting || connected) {
			return;
		}
		connecting = true;
		handler.post(reportConnected);
	}

	/** Stops every update asked for through this client. */
	public void disconnect() {
		handler.removeCallbacks(reportConnected);
		connecting = false;
		connected = false;
		for (android.location.LocationListener forwarder : forwarders.values()) {
			locationManager.removeUpdates(forwarder);
		}
		forwarders.clear();
	}

	public boolean isConnected() {
		return connected;
	}

	/** The last known location of the GPS, else the network, else the passive provider; or null. */
	public Location getLastLocation() {
		checkConnected();
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		}
		return location;
	}

	/**
	 * A second request for the same listener replaces the first. As a device that knows where it is
	 * reports that position at once, a known position is the first update.
	 */
	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		checkConnected();
		android.location.LocationListener old = forwarders.remove(listener);
		if (old != null) {
			locationManager.removeUpdates(old);
		}
		final android.location.LocationListener forwarder = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		forwarders.put(listener, forwarder);
		// Priority and fastestInterval are ignored here; Play services weighs them in choosing its
		// sources.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval,
				request.smallestDisplacement, forwarder, Looper.getMainLooper());
		final Location known = getLastLocation();
		if (known != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (forwarders.get(listener) == forwarder) {
						forwarder.onLocationChanged(known);
					}
				}
			});
		}
	}

	private void checkConnected() {
		if (!connected) {
			throw new IllegalStateException("Not connected. Call connect() and wait for onConnected().");
		}
	}
}
