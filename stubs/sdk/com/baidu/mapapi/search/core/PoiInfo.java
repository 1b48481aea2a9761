// Stand-in for the Baidu Map SDK's PoiInfo: one place found by a search.
package com.baidu.mapapi.search.core;

/**
 * Only name and address here; the SDK's PoiInfo also carries fields such as uid and location.
 */
public class PoiInfo {
	public String name;
	public String address;
}
