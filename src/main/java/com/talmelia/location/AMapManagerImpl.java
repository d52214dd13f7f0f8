package com.talmelia.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.talmelia.util.ComonLog;

/**
 * 高德地图定位管理器
 */
public class AMapManagerImpl implements ILocationManager {

	private LocationManagerProxy aMapLocManager = null;
	AMapLocationListener aMapLocationListener;
	KLocationListener kListener;

	@Override
	public void requestLocation(Context context) {
		aMapLocManager = LocationManagerProxy.getInstance(context);
		buildListener();
		if (aMapLocManager != null) {
			ComonLog.i("LOCATION", "请求地理信息");
			aMapLocManager.requestLocationUpdates(
					"lbs", 5000, 10, aMapLocationListener);
		}
	}

	@Override
	public void stop() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(aMapLocationListener);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	@Override
	public void setKLocationListener(KLocationListener kListener) {
		this.kListener = kListener;
	}

	public void buildListener() {

		aMapLocationListener = new AMapLocationListener() {

			public KLocation transferKLocation(AMapLocation aloc) {
				KLocation kloc = new KLocation();
				if (null != aloc) {
					kloc.setCity(aloc.getCity());
					kloc.setCityCode(aloc.getCityCode());
					kloc.setLatitude(aloc.getLatitude());
					kloc.setLongitude(aloc.getLongitude());
					kloc.setProvince(aloc.getProvince());
					kloc.setDistrict(aloc.getDistrict());
				}
				return kloc;
			}

			@Override
			public void onLocationChanged(Location location) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			/**
			 * 定位成功后回调函数
			 */
			@Override
			public void onLocationChanged(AMapLocation aloc) {
				if (aloc != null) {
					KLocation kloc = transferKLocation(aloc);
					kListener.onLocationChanged(kloc);
					String city = aloc.getCity();// 获取城市
					if (city != null && !"".equals(city)) {
						// 得到城市后，移除定位请求并销毁定位对象
						stop();
						kListener.onLocationCompleted(kloc);
					}
				}
			}
		};
	}
}
