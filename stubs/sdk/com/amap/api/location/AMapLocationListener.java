// Stands in for the AMap location SDK's com.amap.api.location.AMapLocationListener (old 1.x API).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
