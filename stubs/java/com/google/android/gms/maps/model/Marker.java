/*
 * Stand-in for the Google Maps Android API v2's Marker: the handle the app gets for a marker that
 * the stand-in GoogleMap draws.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final String snippet;
	private final Runnable remover;
	private final Runnable infoWindowShower;

	/** Made by the stand-in GoogleMap, which is told of remove() and showInfoWindow(). */
	public Marker(String snippet, Runnable remover, Runnable infoWindowShower) {
		this.snippet = snippet;
		this.remover = remover;
		this.infoWindowShower = infoWindowShower;
	}

	public String getSnippet() {
		return snippet;
	}

	public void remove() {
		remover.run();
	}

	/** Opens this marker's info window, closing any other one. */
	public void showInfoWindow() {
		infoWindowShower.run();
	}
}
