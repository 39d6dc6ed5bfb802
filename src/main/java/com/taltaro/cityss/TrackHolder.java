/*
 * Keeps the last stop as a MarkerInfo, replaced by a new object on each setLastStop.
 */
package com.taltaro.cityss;

import app.nearby.MarkerInfo;

class TrackHolder {
	private MarkerInfo lastStop = new MarkerInfo();

	void setLastStop(String code, String name, Double lat, Double lon) {
		lastStop = new MarkerInfo();
		lastStop.id = code;
		lastStop.name = name;
		lastStop.latitude = lat;
		lastStop.longitude = lon;
	}

}
