// Stand-in for the Baidu Map SDK's BaiduMap: the centre and markers that its MapView draws.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final MapView view;
	LatLng center;
	final List<LatLng> markers = new ArrayList<LatLng>();

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapStatus(MapStatusUpdate update) {
		center = update.target;
		view.invalidate();
	}

	/**
	 * Returns nothing and keeps only markers with a position, whereas the SDK returns the added
	 * Overlay.
	 */
	public void addOverlay(OverlayOptions options) {
		if (options instanceof MarkerOptions && ((MarkerOptions) options).position != null) {
			markers.add(((MarkerOptions) options).position);
			view.invalidate();
		}
	}
}
