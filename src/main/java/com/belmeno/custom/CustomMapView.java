/*
 * Map view with the constructor that layout inflation calls, adding no behaviour.
 */
package com.belmeno.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.maps.MapView;

public class CustomMapView extends MapView {

	public CustomMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
