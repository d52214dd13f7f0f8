// Stands in for the AMap location SDK's com.amap.api.location.AMapLocation (old 1.x API):
// a Location with the address parts AMap adds ("" when no address is known).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	String province = "";
	String city = "";
	String district = "";
	String cityCode = "";

	AMapLocation(Location location) {
		super(location);
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getCityCode() {
		return cityCode;
	}
}
