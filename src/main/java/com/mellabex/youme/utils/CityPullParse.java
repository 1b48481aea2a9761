package com.mellabex.youme.utils;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads res/xml/city.xml: each &lt;group key="A"&gt; becomes a City, each &lt;city&gt; text inside it
 * one entry of that City.
 */
public class CityPullParse {

	public static ArrayList<City> ParseXml(XmlPullParser parser) {
		ArrayList<City> list = new ArrayList<City>();
		if (parser == null) {
			return list;
		}
		City group = null;
		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					if ("group".equals(parser.getName())) {
						group = new City(parser.getAttributeValue(null, "key"));
						list.add(group);
					} else if ("city".equals(parser.getName()) && group != null) {
						group.getCityName().add(parser.nextText());
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
