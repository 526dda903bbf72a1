/*
 * Holds the style, coordinates and north/west/east/south bounds of a shape as strings that start
 * empty; type starts at 0, which equals POLYGON, and GROUND_OVERLAY is 1.
 */
package com.belmeno.beans;

public class KMLPolygonBean {

	public String lineColor = "";
	public String polyColor = "";
	public String lineWidth = "";
	public String coordinates = "";
	public int type=0;
	public String href="";
	public String north="";
	public String west="";
	public String east="";
	public String south="";
	public final static int POLYGON=0;
	public final static int GROUND_OVERLAY=1;
}
