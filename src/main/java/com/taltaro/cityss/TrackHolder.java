package com.taltaro.cityss;

import app.nearby.MarkerInfo;

class TrackHolder {
	private MarkerInfo segment = new MarkerInfo();

	/**
	 * Replaces the marker instead of changing it, so older references keep the old values.
	 */
	void setSegment(String code, String name, Double lat, Double lon) {
		segment = new MarkerInfo();
		segment.id = code;
		segment.time = name;
		segment.latitude = lat;
		segment.longitude = lon;
	}

}
