/*
 * Lets the user pick a country calling code from a grouped list built from the R.xml.city
 * resource, then returns it to the screen that opened this one. init parses the XML into City
 * groups and fills the adapter. A child click extracts the code and restarts the caller named by
 * the "name" extra, passing the code as "zone" together with the original "phonenumber".
 */
package com.mellabex.youme.activity;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.mellabex.youme.R;
import com.mellabex.youme.adapter.ZoneActivityAdapter;
import com.mellabex.youme.utils.City;
import com.mellabex.youme.utils.CityPullParse;
import com.mellabex.youme.view.CitySidebar;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ZoneActivity extends BaseActivity {

	private ExpandableListView zone_listview;
	private ArrayList<City> cityArray;
	private ZoneActivityAdapter adapter;

	private CitySidebar sidebar;
	private String name;
	private String phonenumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__zone);

		zone_listview = (ExpandableListView) findViewById(R.id.zone_listview);
		adapter = new ZoneActivityAdapter(this, zone_listview);
		zone_listview.setAdapter(adapter);

		sidebar = (CitySidebar) findViewById(R.id.sidebar1);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			phonenumber = bundle.getString("phonenumber");
			name  = bundle.getString("name");
		}

		init();
		zone_listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Each entry is cut at the first '#', then at the first '/', then split on '+',
				// and the part after the first '+' becomes the code; for "A+86/x#y" this gives
				// "+86". The entry must contain a '+' before any '/' or '#'.
				String s = cityArray.get(groupPosition).getCityName()
						.get(childPosition);
				String[] spStr = s.split("#");
				String[] spStr1 = spStr[0].split("/");
				String[] spStr2 = spStr1[0].split("\\+");
				Intent intent = new Intent();
				// "LoginActivity" returns to login, "registerTag" returns to registration, and any
				// other or missing name goes to ForgetActivity.
				if("LoginActivity".equals(name)){
					intent.setClass(ZoneActivity.this, LoginActivity.class);
				}else if("registerTag".equals(name)){
					intent.setClass(ZoneActivity.this, RegisterActivity.class);
				}else {
					intent.setClass(ZoneActivity.this, ForgetActivity.class);
				}
				Bundle mBundle = new Bundle();
				mBundle.putString("zone", '+'+spStr2[1]);
				mBundle.putString("phonenumber", phonenumber);
				intent.putExtras(mBundle);
				ZoneActivity.this.startActivity(intent);
				ZoneActivity.this.finish();
				return true;
			}
		});
		sidebar.setListView(zone_listview, adapter);
	}

	/**
	 * 填充适配器
	 * 
	 * @param lists
	 */
	public void setAdapter(ArrayList<City> lists) {
		// Appends to the adapter's existing data, so repeated calls add the groups again; a null
		// list is ignored.
		if (lists != null) {
			adapter.myHelps.addAll(lists);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 解析XML
	 */
	public void init() {
		String path = "city.xml";
		XmlPullParser provinceandcityParser = getXMLFromResXml(path);
		cityArray = CityPullParse.ParseXml(provinceandcityParser);
		// Prints each group key and its city names to standard output; groups with a null name
		// list print only the key.
		for (int i = 0; i < cityArray.size(); i++) {
			System.out.println(cityArray.get(i).getKey());
			if (cityArray.get(i).getCityName() != null) {
				for (int j = 0; j < cityArray.get(i).getCityName().size(); j++) {
					System.out.println(cityArray.get(i).getCityName().get(j));
				}
			}
		}
		setAdapter(cityArray);
	}

	/**
	 * 获取Xml文件
	 */
	public XmlResourceParser getXMLFromResXml(String fileName) {
		// Stays null if reading the resource throws, and that null is then handed to the parser.
		XmlResourceParser xmlParser = null;
		try {
			xmlParser = this.getResources().getXml(R.xml.city);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlParser;
	}

	@Override
	public void back(View v) {
		// Uses the same routing as a child click, but no extras are passed, so the caller receives
		// neither a zone nor a phone number.
		Intent intent = new Intent();
		if("LoginActivity".equals(name)){
			intent.setClass(ZoneActivity.this, LoginActivity.class);
		}else if("registerTag".equals(name)){
			intent.setClass(ZoneActivity.this, RegisterActivity.class);
		}else {
			intent.setClass(ZoneActivity.this, ForgetActivity.class);
		}
		ZoneActivity.this.startActivity(intent);
		ZoneActivity.this.finish();
	}

}
