package kankan.wheel.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * One province of assets/area.xml with its cities in file order.
 */
public class City {
	private String cityName;
	private List<String> citys = new ArrayList<String>();

	public City(String cityName) {
		this.cityName = cityName;
	}

	public String getCityName() {
		return cityName;
	}

	public List<String> getCitys() {
		return citys;
	}
}
