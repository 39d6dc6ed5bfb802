/*
 * Callback through which CityAdapter reports the tapped city row.
 */
package com.taltaro.cityss.actividades.ciudad;

interface CitySelectionListener {
	void onCitySelected(CityItem item);
}
