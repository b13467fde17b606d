/*
 * Read-only weather record. For reflective parsing, the field names must match the keys of the
 * weather object, and every value, temperatures included, stays a string.
 */
package com.galronor.runner.model;

/**
 * The weather of a city, as the weather service's "weatherinfo" object.
 */
public class WeatherInfo {

	private String city;
	private String cityid;
	private String temp1;
	private String temp2;
	private String weather;
	private String img1;

	public String getCity() {
		return city;
	}

	public String getCityid() {
		return cityid;
	}

	public String getTemp1() {
		return temp1;
	}

	public String getTemp2() {
		return temp2;
	}

	public String getWeather() {
		return weather;
	}

	public String getImg1() {
		return img1;
	}

}
