// Stands in for the AMap location SDK's com.amap.api.location.LocationManagerProxy (old 1.x API).
// AMap's own positioning is not rebuilt: its "lbs" provider reports what Android's LocationManager gives
// for the network provider, with province, city and district from android.location.Geocoder when it
// knows the address. AMap's city code has no Geocoder counterpart and stays "".
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LocationManagerProxy {

	private Context context;
	private LocationManager locationManager;
	private HashMap<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(toAMapLocation(location));
			}
		};
		listeners.put(listener, locationListener);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance,
				locationListener, Looper.getMainLooper());
		Location last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (last != null) {
			locationListener.onLocationChanged(last);
		}
	}

	private AMapLocation toAMapLocation(Location location) {
		AMapLocation aloc = new AMapLocation(location);
		try {
			List<Address> addresses = new Geocoder(context, Locale.CHINA)
					.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				aloc.province = orEmpty(address.getAdminArea());
				aloc.city = orEmpty(address.getLocality());
				aloc.district = orEmpty(address.getSubLocality());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return aloc;
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener locationListener = listeners.remove(listener);
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	public void destory() {
		for (LocationListener locationListener : listeners.values()) {
			locationManager.removeUpdates(locationListener);
		}
		listeners.clear();
	}
}
