/*
 * Holds a titled point with text coordinates; each getter returns 0 when CommonUtil.isEmptyString
 * holds for the text and otherwise parses it as a float.
 */
package com.belmeno.beans;

import com.belmeno.common.CommonUtil;

public class BoatCategoryBean {
	public String latitude;
	public String longitude;
	public String title;

	public float getLongitude() {
		return CommonUtil.isEmptyString(longitude) ? 0 : Float
				.parseFloat(longitude);
	}

	public float getLatitude() {
		return CommonUtil.isEmptyString(latitude) ? 0 : Float
				.parseFloat(latitude);
	}
}
