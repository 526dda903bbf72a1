/*
 * Holds a point's text coordinates, a title, a colour and two Double values that start at 0. Both
 * longitude getters return the same result, as do both latitude getters: 0 when
 * CommonUtil.isEmptyString holds for the text, otherwise Double.parseDouble of it.
 */
package com.belmeno.beans;

import com.belmeno.common.CommonUtil;

import java.io.Serializable;

public class KMLBean implements Serializable {
	public String latitude;
	public String longitude;
	public String title;
	public Double ls = 0d;
	public Double is = 0d;
	public String color;

	public double getLongitude() {
		return CommonUtil.isEmptyString(longitude) ? 0 : Double
				.parseDouble(longitude);
	}

	public double getLatitude() {
		return CommonUtil.isEmptyString(latitude) ? 0 : Double
				.parseDouble(latitude);
	}

	public double getDLongitude() {
		return CommonUtil.isEmptyString(longitude) ? 0 : Double
				.parseDouble(longitude);
	}

	public double getDLatitude() {
		return CommonUtil.isEmptyString(latitude) ? 0 : Double
				.parseDouble(latitude);
	}
}
