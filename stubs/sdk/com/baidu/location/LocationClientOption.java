// Stand-in for the Baidu Location SDK's LocationClientOption (GPS use and address lookup take effect).
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	boolean openGps;
	boolean isNeedAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/**
	 * Ignored here, so coordinates stay as the device reports them, unlike the SDK, which converts
	 * them to the type asked for.
	 */
	public void setCoorType(String coorType) {
	}

	public void setProdName(String prodName) {
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
