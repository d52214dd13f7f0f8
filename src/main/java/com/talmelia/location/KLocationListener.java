package com.talmelia.location;

public interface KLocationListener {
	
	public void onLocationCompleted(KLocation kLoc);
	public void onLocationChanged(KLocation kLoc);
}
