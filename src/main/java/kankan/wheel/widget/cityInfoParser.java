/*
 * Reads the province-and-city list from an XML stream with the platform pull parser. It returns
 * one City per province element, whose city list holds the name attributes of the city elements
 * that follow it. The stream is read as UTF-8 and left open for the caller.
 */
package kankan.wheel.widget;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses assets/area.xml: &lt;province name="..."&gt; elements, each holding &lt;city name="..."/&gt;.
 */
public class cityInfoParser {

	public List<City> parse(InputStream is) throws XmlPullParserException, IOException {
		List<City> provinces = new ArrayList<City>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		City province = null;
		int event = parser.getEventType();
		// Nesting is not checked: a city element attaches to the most recent province wherever it
		// sits, and city elements before the first province are skipped.
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				if ("province".equals(parser.getName())) {
					// A province without a name attribute gets a null name, because
					// getAttributeValue returns null for a missing attribute.
					province = new City(parser.getAttributeValue(null, "name"));
					provinces.add(province);
				} else if ("city".equals(parser.getName()) && province != null) {
					province.getCitys().add(parser.getAttributeValue(null, "name"));
				}
			}
			event = parser.next();
		}
		return provinces;
	}
}
