/*
 * Shows each PoiInfo of the list as a row with its name and address. At most one position is
 * marked, and its name is drawn in the highlight colour instead of black. addObject is the only
 * way to change the mark, and it triggers the redraw itself.
 */
package com.mellabex.youme.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.mellabex.youme.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of places, each with its name and address; a marked row shows its name highlighted.
 */
public class PoiSearchAdapter extends BaseAdapter {
	private Context context;
	private List<PoiInfo> list;
	/**
	 * Keyed by row position, so replacing the list keeps highlighting whatever row now sits at
	 * that position.
	 */
	private Map<Integer, Integer> marks = new HashMap<Integer, Integer>();

	public PoiSearchAdapter(Context context, List<PoiInfo> list) {
		this.context = context;
		this.list = list;
	}

	/** Marks row position (mark 0 = the place picked), replacing any earlier mark. */
	public void addObject(int position, int mark) {
		marks.clear();
		marks.put(position, mark);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.poi_search_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.poi_name);
		TextView address = (TextView) convertView.findViewById(R.id.poi_address);
		PoiInfo poi = list.get(position);
		name.setText(poi.name);
		// Only whether the position has an entry matters; the stored mark value does not change
		// the colour.
		name.setTextColor(marks.containsKey(position) ? 0xFF3F8FD2 : Color.BLACK);
		address.setText(poi.address);
		// A null or empty address hides the second line instead of leaving a blank gap.
		address.setVisibility(poi.address == null || poi.address.length() == 0 ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
