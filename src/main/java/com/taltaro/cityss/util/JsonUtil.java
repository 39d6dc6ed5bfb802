package com.taltaro.cityss.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class JsonUtil {

    /**
     *
     * @param json String en formato json
     * @return Map
     */
    public Map jsonToMap(String json) {

        Map map = null;

        // Null or empty input gives an empty map instead of null.
        if (json != null && !json.isEmpty()) {

            // Values are read as String, so the JSON must be a flat object of scalar values.
            Type type = new TypeToken<Map<String, String>>() {}.getType();
            Gson gson = new Gson();
            map = gson.fromJson(json, type);
        }
        else
        {
            map = new HashMap();
        }

       return map;
    }

    /**
     * Convierte un Mapa en Json
     * @param map mapa que se va a convertir en Json
     * @return String en formato json
     */
    public String mapToJson(Map map)
        {
            Gson gson = new Gson();

        return  gson.toJson(map, Map.class);
    }



}
