// Stand-in for the Baidu Map SDK's PoiSearch: finds places.json entries by keyword within the radius, nearest first, answering on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
	private static class Place {
		String name, address, tag;
		double lat, lng;
		double dist;
	}

	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Only entries of the places.json on the class path are searched, by substring of name or tag
	 * within the radius, unlike the Baidu SDK, which sends the search to its online service.
	 */
	public boolean searchNearby(PoiNearbySearchOption option) {
		if (option.keyword == null || option.location == null) {
			return false;
		}
		List<Place> found = new ArrayList<Place>();
		for (Place p : loadPlaces()) {
			p.dist = distance(option.location.latitude, option.location.longitude, p.lat, p.lng);
			if (p.dist <= option.radius && (p.name.contains(option.keyword) || p.tag.contains(option.keyword))) {
				found.add(p);
			}
		}
		Collections.sort(found, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(a.dist, b.dist);
			}
		});
		final PoiResult result = new PoiResult();
		int from = option.pageNum * option.pageCapacity;
		if (from >= found.size()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.error = SearchResult.ERRORNO.NO_ERROR;
			result.pois = new ArrayList<PoiInfo>();
			for (Place p : found.subList(from, Math.min(found.size(), from + option.pageCapacity))) {
				// Only name and address are filled in this stub; the SDK's PoiInfo also carries
				// location and uid.
				PoiInfo info = new PoiInfo();
				info.name = p.name;
				info.address = p.address;
				result.pois.add(info);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}

	private static List<Place> loadPlaces() {
		InputStream in = PoiSearch.class.getResourceAsStream("places.json");
		if (in == null) {
			throw new IllegalStateException("places.json is not on the class path");
		}
		try {
			return Arrays.asList(new Gson().fromJson(new InputStreamReader(in, "UTF-8"), Place[].class));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/** Haversine distance in metres. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
