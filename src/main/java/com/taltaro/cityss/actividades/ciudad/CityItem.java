/*
 * One city list row: display name, data download url, id and optional icon.
 */
package com.taltaro.cityss.actividades.ciudad;

import android.graphics.Bitmap;

class CityItem {
	public String name;
	public String url;
	String id;
	public Bitmap icon;
}
