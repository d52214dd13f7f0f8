package com.talmelia.location;

import android.content.Context;

public interface ILocationManager {
	
	public void requestLocation(Context context);
	public void stop();
	public void setKLocationListener(KLocationListener kListener);
}
