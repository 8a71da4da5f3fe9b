/*
 * Row bean for location, with lon, lat and gps_time held as text. DatabaseManager.addLocation
 * writes them, and getLoaction reads them back with their _id.
 */
package com.zalsalin.statistics.database.table;

/**
 * One row of the location table.
 */
public class LocationTable extends BaseTable {

	private String lon;
	private String lat;
	private String gps_time;

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getGps_time() {
		return gps_time;
	}

	public void setGps_time(String gps_time) {
		this.gps_time = gps_time;
	}
}
