/*
 * Feeds an ExpandableListView with one group per City in myHelps, and each group's entries become
 * children that show a name and a code prefixed with "+". Callers fill the public myHelps list
 * directly and must notify the adapter. Each group header expands its group as it is drawn, so a
 * collapsed group reopens whenever its header is redrawn.
 */
package com.mellabex.youme.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mellabex.youme.R;
import com.mellabex.youme.utils.City;

import java.util.ArrayList;
import java.util.List;

public class ZoneActivityAdapter extends BaseExpandableListAdapter {

	public Activity mContext;
	private ExpandableListView zone_listview;
	public List<City> myHelps = new ArrayList<City>();

	public ZoneActivityAdapter(Activity context, ExpandableListView zone_listview) {
		this.mContext = context;
		this.zone_listview = zone_listview;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// getChild always returns null, so getChildView reads myHelps directly instead.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	class ViewHolder {
		private TextView country;
		private TextView noze;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.activity_zone_adapter, null);
			holder = new ViewHolder();
			holder.country = (TextView) convertView.findViewById(R.id.name);
			holder.noze = (TextView) convertView.findViewById(R.id.noze);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Entry format: "name+code/...#..."
		String[] spStr = myHelps.get(groupPosition).getCityName().get(childPosition).split("#");
		// Example: "Name+12/x#y" splits on "#" to "Name+12/x", then on "/" to "Name+12", then on
		// the escaped "+" to "Name" and "12", shown as "Name" and "+12". An entry with no "+"
		// before its first "/" or "#" throws ArrayIndexOutOfBoundsException at spStr2[1].
		String[] spStr1 = spStr[0].split("/");
		String[] spStr2 = spStr1[0].split("\\+");
		holder.country.setText(spStr2[0]);
		holder.noze.setText("+" + spStr2[1]);
		return convertView;
	}


	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose name list is null has no children.
		return myHelps.get(groupPosition).getCityName() == null ? 0 : myHelps.get(groupPosition).getCityName().size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return myHelps.get(groupPosition).getKey();
	}

	@Override
	public int getGroupCount() {
		return myHelps.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Builds a new TextView on every call, ignoring convertView, with a faint translucent
		// black background.
		TextView textView = new TextView(mContext);
		textView.setText(myHelps.get(groupPosition).getKey());
		textView.setPadding(15, 8, 8, 8);
		textView.setBackgroundColor(0x11000000);
		textView.setTextColor(Color.BLACK);
		zone_listview.expandGroup(groupPosition);
		return textView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
