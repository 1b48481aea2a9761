/*
 * Lets the user pick a place to attach to a share. On view creation it starts a Baidu location
 * client. Each location fix rebuilds the list with two fixed entries, a no-position row and the
 * current address, then issues six nearby POI searches around the fix. Every search answer appends
 * its places to that same list and sets a new adapter on the list view. A tap on a row passes its
 * text, and the back bar passes null, to the activity's current FunctionContactsFragment through
 * changeDisplay(2, ...); onDestroy releases the search and stops the client.
 */
package com.mellabex.youme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.mellabex.youme.R;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.adapter.PoiSearchAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PositionFragment extends Fragment implements OnGetPoiSearchResultListener, OnGetSuggestionResultListener,
		View.OnClickListener {
	/**
	 * Host activity, cast in onCreateView; its getCurrentFragment() supplies the fragment that
	 * receives the chosen place.
	 */
	private MainActivity mActivity;
	private View positionView;
	private ListView listView;
	private PoiSearch mPoiSearch = null;

	private LinearLayout bakcLin;
	private TextView bakcText;
	/**
	 * Rows behind the list: null until the first fix, replaced on each fix, then grown by every
	 * POI answer.
	 */
	private List<PoiInfo> poiList;

	/** The location fix (latitude, longitude); the share release page sends it with the place. */
	Map<String, String> mapp;
	private LocationClient mLocationClient = null;
	private PoiSearchAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (MainActivity) getActivity();
		positionView = inflater.inflate(R.layout.activity_position, container, false);

		this.initView();
		return positionView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
		// The map SDK is initialised with the application context before PoiSearch.newInstance()
		// is called below.
		SDKInitializer.initialize(mActivity.getApplicationContext());

		// 创建POI检索实例
		mPoiSearch = PoiSearch.newInstance();

		listView = (ListView) positionView.findViewById(R.id.listView1);
		bakcLin = (LinearLayout) positionView.findViewById(R.id.back);
		bakcText = (TextView) positionView.findViewById(R.id.bakc_tv);
		bakcText.setText(this.getResources().getString(R.string.pj_share_release_t));

		// 设置POI检索监听者；
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		
		bakcLin.setOnClickListener(this);

		// Runs after mPoiSearch has its listener, because the location callback is what issues the
		// searches.
		this.onGetLocation();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter stays null until the first nearby search answers, so taps before
				// that do nothing.
				if (adapter != null && adapter.getCount() != 0) {
					adapter.addObject(position,0);
					PoiInfo poiTemp = (PoiInfo) adapter.getItem(position);
					
					// 第二项为当前位置，传地址；其余传名称
					if(position == 1){
						// The cast expects the activity's current fragment to be a
						// FunctionContactsFragment; any other type throws ClassCastException here.
						FunctionContactsFragment functionContactsFragment = (FunctionContactsFragment)mActivity.getCurrentFragment();
						if(functionContactsFragment != null)
							functionContactsFragment.changeDisplay(2 ,poiTemp.address.toString());
					} else {
						FunctionContactsFragment functionContactsFragment = (FunctionContactsFragment)mActivity.getCurrentFragment();
						if(functionContactsFragment != null)
							functionContactsFragment.changeDisplay(2 ,poiTemp.name.toString());
					}
				}
			}
		});

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back bar passes null where a tapped row would pass a place's text.
		case R.id.back:
			//获取Fragment
			FunctionContactsFragment functionContactsFragment = (FunctionContactsFragment)mActivity.getCurrentFragment();				
			if(functionContactsFragment != null)
				functionContactsFragment.changeDisplay(2 ,null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// 获取POI检索结果
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			List<PoiInfo> allPoi = result.getAllPoi();// 得到所有的兴趣点
			for (PoiInfo poiInfo : allPoi) {
				poiList.add(poiInfo);
			}
		}
		// The two fixed entries show even when nothing is found nearby.
		if (poiList != null && poiList.size() != 0) {
			// A new adapter is set on every answer, so six searches can reset the list view up to
			// six times as poiList grows; rows follow the order the answers arrive in, after the
			// two fixed entries.
			adapter = new PoiSearchAdapter(mActivity, poiList);
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// Only an error result shows the no-result toast; a successful detail result shows nothing
		// here.
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(mActivity, this.getResources().getString(R.string.pj_no_result_t), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}
	}

	public void onGetLocation() {
		// A fresh map per call; the listener below fills it from each fix.
		mapp = new HashMap<String, String>();
		mLocationClient = new LocationClient(mActivity);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		// bd09ll is Baidu's latitude/longitude system; the stored fix and the search centre both
		// use it.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setProdName("YouMe");
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// Address lookup is requested so that getAddrStr() can fill the current-position entry.
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					StringBuffer sb = new StringBuffer();
					// A new list per fix drops rows from the previous fix's searches; entry 0 is
					// the no-position row and entry 1 the current address, which matches the
					// position == 1 test in the tap handler.
					poiList = new ArrayList<PoiInfo>();
					PoiInfo p1 = new PoiInfo();
					p1.name = PositionFragment.this.getResources().getString(R.string.pj_no_current_position_t);
					p1.address = "";
					poiList.add(p1);
					PoiInfo p2 = new PoiInfo();
					p2.name = PositionFragment.this.getResources().getString(R.string.pj_current_position_t);
					try {
						// If getAddrStr() returns null, toString() throws and the catch below sets
						// an empty address.
						if (location.getAddrStr().toString() != null){
							p2.address = location.getAddrStr().toString();
						}else{
							p2.address = "";
						}
					} catch (Exception e) {
						e.printStackTrace();
						p2.address = "";
					}

					poiList.add(p2);

					// Stored as strings and parsed back below, e.g. a latitude of 31.2 becomes
					// "31.2" and then 31.2 again.
					mapp.put("latitude", new StringBuilder(String.valueOf(location.getLatitude())).toString());
					mapp.put("longitude", new StringBuilder(String.valueOf(location.getLongitude())).toString());

					PoiNearbySearchOption po = new PoiNearbySearchOption();
					// These apply only if mapp is empty; it was just filled, so the fix's own
					// coordinates are used.
					double latitude = 39.902674;
					double longitude = 116.467394;

					if (mapp != null && mapp.size() != 0) {
						latitude = Double.valueOf(mapp.get("latitude"));
						longitude = Double.valueOf(mapp.get("longitude"));
					}

					po.location(new LatLng(latitude, longitude));

					// 2000 m radius, at most 15 results, first page only: up to 6 × 15 = 90 places
					// added per fix.
					po.radius(2000);
					po.pageCapacity(15);
					po.pageNum(0);
					// One search per place type: each keyword() call replaces the one before.
					for (String keyword : new String[] { "饭店", "美发", "美甲", "酒店", "KTV", "商场" }) {
						mPoiSearch.searchNearby(po.keyword(keyword));
					}
				}
			}
		});

		// start() begins delivering fixes to the listener registered above; the guard skips a
		// client that is already running.
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
		}

	}

	@Override
	public void onDestroy() {
		// Releases the search instance created in initView; the client is stopped and cleared only
		// if it was started.
		mPoiSearch.destroy();
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}
}
