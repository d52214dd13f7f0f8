package com.talmelia.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.talmelia.util.ComonLog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 百度地图定位管理器：网络定位，再由系统的地理编码取得省、市、区
 */
public class BMapManagerImpl implements ILocationManager {

	LocationManager locationManager;
	LocationListener locationListener;
	KLocationListener kListener;
	Geocoder geocoder;

	@Override
	public void requestLocation(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context, Locale.CHINA);
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				KLocation kloc = transferKLocation(location);
				kListener.onLocationChanged(kloc);
				if (kloc.getCity() != null) {
					// 得到城市后，移除定位请求
					stop();
					kListener.onLocationCompleted(kloc);
				}
			}
		};
		ComonLog.i("LOCATION", "请求地理信息");
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, locationListener);
	}

	@Override
	public void stop() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		locationManager = null;
	}

	@Override
	public void setKLocationListener(KLocationListener kListener) {
		this.kListener = kListener;
	}

	private KLocation transferKLocation(Location location) {
		KLocation kloc = new KLocation();
		kloc.setLatitude(location.getLatitude());
		kloc.setLongitude(location.getLongitude());
		try {
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				kloc.setCountry(address.getCountryName());
				kloc.setProvince(address.getAdminArea());
				kloc.setCity(address.getLocality());
				kloc.setDistrict(address.getSubLocality());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return kloc;
	}
}
