/*
 * Stand-in for Google Play services' LocationRequest: how often and after how long a move a
 * LocationClient reports locations.
 */
package com.google.android.gms.location;

public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;
	private static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	long interval = 60 * 60 * 1000;
	long fastestInterval = 10 * 60 * 1000;
	float smallestDisplacement = 0;
	int priority = PRIORITY_BALANCED_POWER_ACCURACY;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	/** Milliseconds between updates. */
	public LocationRequest setInterval(long millis) {
		// A negative interval is stored here; Play services throws IllegalArgumentException for
		// it.
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	/** Metres to move before the next update. */
	public LocationRequest setSmallestDisplacement(float meters) {
		smallestDisplacement = meters;
		return this;
	}
}
