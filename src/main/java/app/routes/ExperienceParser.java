/*
 * Turns the "expm" array in CityData.rawJson into Experience objects and publishes them through
 * shared static state: each one is appended to CityData.pending and stored in CityData.extras by
 * id, which the list and detail fragments read. Item ids and tags are read through
 * CityData.expeditions, so that map must be loaded before parsing for them to be filled.
 */
package app.routes;

import com.taltaro.cityss.CityData;
import com.taltaro.cityss.lineasjson.JsonCityData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceParser {

	/**
	 * One entry of "expm"; title, image and price stay null when their JSON fields are missing.
	 */
	public class Experience {
		public String id;
		String price;
		String ticketUrl;
		public String title;
		public String image; // nombre img
		public String[] itemIds; // lista id experiencia
		String tags; // tags unidos
		boolean nearby = false; // contiene alguna experiencia de la lista recibida
	}
	
	/**
	 * Keeps both collections in step: pending keeps JSON order for the list, and extras gives
	 * lookup by id; a repeated id overwrites the earlier map entry but appears twice in pending.
	 */
	private void addExperience(Experience pExperience) {
		CityData.pending.add(pExperience);
		CityData.extras.put(pExperience.id, pExperience);
	}
	
	/**
	 * Both collections are replaced first, so a null rawJson leaves them empty, and a
	 * JSONException partway through leaves only the entries added up to that point.
	 */
	public void parseExperiences(ArrayList pRouteExperiences, String pLocale) throws JSONException {

		CityData.pending = new ArrayList<>();
		CityData.extras = new HashMap<>();

		if (CityData.rawJson == null) return;

		JSONArray _listJsonExperiencias = (new JSONObject(CityData.rawJson)).getJSONArray("expm");

		for (int s = 0; s < _listJsonExperiencias.length(); s++) {

			Experience _experience = new Experience();
			JSONObject _jsonExp = _listJsonExperiencias.getJSONObject(s);

			// A null locale becomes the device language on the first entry and is kept for the
			// rest.
			if (pLocale == null)
				pLocale = Locale.getDefault().getLanguage();

			JSONArray _names = JsonCityData.getTextosIdioma(_jsonExp.getJSONArray("n"), pLocale);
			if (_names != null && _names.length() > 0) {
				_experience.title = _names.getString(0);
			}

			_experience.id = _jsonExp.getString("id");

			_experience.ticketUrl = "";
			if (_jsonExp.has("urlticket")) {
				JSONArray _ticks = JsonCityData.getTextosIdioma(_jsonExp.getJSONArray("urlticket"), pLocale);
				if (_ticks != null && _ticks.length() > 0) {
					_experience.ticketUrl = _ticks.getString(0);
				}
			}

			if (_jsonExp.has("img")) {
				// no siempre está
				_experience.image = _jsonExp.getString("img");
				// price is read only when "img" exists, so an entry without an image keeps a null
				// price, which both fragments show as free.
				_experience.price = _jsonExp.getString("precio");
			}

			JSONArray _items = _jsonExp.getJSONArray("d");
			_experience.itemIds = new String[_items.length()]; // id items
			_experience.tags = "";

			StringBuilder _tags = new StringBuilder();

			// With no expeditions loaded, itemIds keeps its length but every slot stays null and
			// tags stays empty.
			if (CityData.expeditions.size() > 0) {
				for (int t = 0; t < _items.length(); t++) {

					_experience.itemIds[t] = _items.getString(t);
					JSONObject _expjson = (JSONObject) CityData.expeditions.get(_experience.itemIds[t]);
					if (_expjson != null) {
						JSONArray _exptitles = JsonCityData.getTextosIdioma(_expjson.getJSONArray("d"), pLocale);
						if (_exptitles != null && _exptitles.length() > 0) {
							// Joins item titles with " - "; for example, titles "Walk" and
							// "Museum" give "Walk - Museum". Items with no entry or no text in the
							// locale are skipped.
							if (!_tags.toString().isEmpty()) {
								_tags.append(" - ");
							}
							_tags.append(_exptitles.getString(0));
						}
					}
				}
			}
			_experience.tags = _tags.toString();

			// nearby becomes true if any item id appears in the given list; a null or empty list
			// leaves it false.
			if (pRouteExperiences != null && !pRouteExperiences.isEmpty()) {
				for (int p =0; p < _experience.itemIds.length;p++) {
					if (pRouteExperiences.contains(_experience.itemIds[p])) {
						_experience.nearby = true;
						break;
					}
				}
			}

			addExperience(_experience);
			
		}
	}

}
