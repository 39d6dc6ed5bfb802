package com.taltaro.cityss.lineasjson.googledirections;

/**
 * A step's start point: a lat/lng pair like the corners of Bounds.
 */
public class StartLocation_ extends Corner {
}
