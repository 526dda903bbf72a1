/*
 * Stand-in for the Google Maps Android API v2's SupportMapFragment: a support-library fragment whose
 * view is the stand-in map, drawn plainly by MapSurface.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MapSurface surface = new MapSurface(getActivity());
		map = new GoogleMap(surface);
		return surface;
	}

	/** The map of this fragment's view; null before the view is made. */
	public GoogleMap getMap() {
		return map;
	}
}
