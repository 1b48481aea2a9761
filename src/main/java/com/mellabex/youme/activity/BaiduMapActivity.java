/*
 * Reads a point from the "latitude" and "longitude" extras, each 0 when absent. It centres the map
 * on that point and puts a marker there. All setup happens once in onCreate.
 */
package com.mellabex.youme.activity;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.mellabex.youme.R;

/**
 * Shows where a share was written: a marker at the extras "latitude"/"longitude", centred.
 */
public class BaiduMapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidu_map);
		LatLng point = new LatLng(getIntent().getDoubleExtra("latitude", 0),
				getIntent().getDoubleExtra("longitude", 0));
		BaiduMap map = ((MapView) findViewById(R.id.bmapView)).getMap();
		// Centring comes first, so the marker is added where the map is already looking.
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
		map.addOverlay(new MarkerOptions().position(point));
	}
}
