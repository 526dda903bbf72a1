/*
 * Stand-in for the Google Maps Android API v2's UiSettings: the map's own controls.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	UiSettings() {
	}

	/** The stand-in map draws no compass, so this changes nothing. */
	public void setCompassEnabled(boolean enabled) {
	}
}
