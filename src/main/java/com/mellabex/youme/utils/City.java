package com.mellabex.youme.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the dialling-code list: an index letter and its entries, each "name+code".
 */
public class City {
	private String key;
	private List<String> cityName = new ArrayList<String>();

	public City(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public List<String> getCityName() {
		return cityName;
	}
}
