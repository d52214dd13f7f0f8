package com.talmelia.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;

import com.talmelia.util.ComonLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 谷歌地图定位管理器
 */
public class GMapManagerImpl implements ILocationManager {

	LocationManager locationManager;
	LocationListener locationListener;
	KLocationListener kListener;

	@Override
	public void requestLocation(Context context) {
		// 获取LocationManager服务 
		String serviceString = Context.LOCATION_SERVICE; 
		locationManager = (LocationManager) context.getSystemService(serviceString);
		if(!isGPSOPen(context)){ 
			toggleGPS(context); 
		}
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);  
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		String provider = locationManager.getBestProvider(criteria, true);
		if(provider==null){
			provider = "gps";
		}
		Location gps_Location = locationManager.getLastKnownLocation(provider); 
		Location net_Location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		if (gps_Location != null) { 
			updateToNewLocation(gps_Location); 
		} else if(net_Location!=null){
			updateToNewLocation(net_Location); 
			ComonLog.d("Location", "gps_Location is null");
		} else {
			ComonLog.d("Location", "net_Location and gps_Location are all null");
		}
		buildListener();
		if (isGPSOPen(context) && gps_Location!=null) { 
			locationManager.requestLocationUpdates(provider, 1000, 20, locationListener); 
		}else if(isNetOPen(context)){
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 20, locationListener); 
		}
	}
	
	@Override
	public void stop() {
		if(locationManager!=null)
			locationManager.removeUpdates(locationListener);
	}
	
	@Override
	public void setKLocationListener(KLocationListener kListener) {
		this.kListener = kListener;
	}
	
	public KLocation getAddress(Double Longitude,Double Latitude) {
		KLocation kloc = new KLocation();
		ComonLog.d("OUTPUT", "开始转换地址");
        String url = "http://maps.google.com/maps/api/geocode/json?latlng=" + Latitude + "," + Longitude + "&language=zh_CN&sensor=false"; 
        HttpClient client = new DefaultHttpClient(); 
        StringBuilder sb = new StringBuilder(); 
        try { 
             HttpResponse response = client.execute(new HttpGet(url)); 
             
             HttpEntity entity = response.getEntity(); 
             BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent())); 
             String line = null; 
             while ((line = br.readLine()) != null) { 
                  sb.append(line); 
             } 
        } catch (ClientProtocolException e) { 
             e.printStackTrace(); 
        } catch (IOException e) { 
             e.printStackTrace(); 
        } 
        ComonLog.d("OUTPUT", "开始解析json");
        try { 
             JSONObject result = new JSONObject(sb.toString()); 
             String status = result.getString("status");
             if (status == null || "".equals(status) || !status.equals("OK")) {
				return kloc;
			}
             String results = result.getString("results");
             JSONArray resultsArray = new JSONArray(results);
            for (int i = 0; i < resultsArray.length(); i++) {
				String resultString = resultsArray.get(i).toString();
				JSONObject resultobj = new JSONObject(resultString);
				JSONArray resultTypesArrray = resultobj.getJSONArray("types");
				String[] resultTypes = new String[10];
				for (int j = 0; j < resultTypesArrray.length(); j++) {
					resultTypes[j] = resultTypesArrray.getString(j);
				}
				if (resultTypes[0] != null && "sublocality".equals(resultTypes[0])
						&& resultTypes[1]!=null && "political".equals(resultTypes[1])) {
					JSONArray addressComponentsArray = resultobj.getJSONArray("address_components");
					String components[] = new String[10];
					for (int j = 0; j < addressComponentsArray.length(); j++) {
						JSONObject addressComponents = addressComponentsArray.getJSONObject(j);
						components[j] = addressComponents.getString("long_name");
					}
					kloc.setCountry(components[3]);
					kloc.setCity(components[2]);
					kloc.setDistrict(components[0]);
					JSONObject geometory = resultobj.getJSONObject("geometry");
					JSONObject location = geometory.getJSONObject("location");
					kloc.setLatitude(Double.valueOf(location.getString("lat")));
					kloc.setLongitude(Double.valueOf(location.getString("lng")));
				}
			}
        } catch (JSONException e) { 
        		
        	} 
       return kloc;
	}
	private KLocation updateToNewLocation(Location location) { 
		KLocation kloc = null;
		if (location != null) { 
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			kloc = getAddress(longitude, latitude);
		}
		return kloc;
	}
	
	public void buildListener() {
		locationListener = new LocationListener() { 
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			
			@Override
			public void onProviderEnabled(String provider) {
			}
			
			@Override
			public void onProviderDisabled(String provider) {
			}
			
			@Override
			public void onLocationChanged(Location location) {
				KLocation kloc = updateToNewLocation(location);
				kListener.onLocationChanged(kloc);
				if(location.getLongitude()>0 && location.getAltitude()>0){
					stop();
					kListener.onLocationCompleted(kloc);
				}
			} 
		}; 
	}
	
	public boolean isGPSOPen(Context context){
		boolean isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return isOpen;
	}
	
	public boolean isNetOPen(Context context){
		boolean isOpen = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return isOpen;
	}
	
	private void toggleGPS(Context context) { 
		Intent gpsIntent = new Intent(); 
		gpsIntent.setClassName("com.android.settings","com.android.settings.widget.SettingsAppWidgetProvider"); 
		gpsIntent.addCategory("android.intent.category.ALTERNATIVE"); 
		gpsIntent.setData(Uri.parse("custom:3")); 
		try { 
			PendingIntent.getBroadcast(context, 0, gpsIntent, 0).send(); 
		} catch (PendingIntent.CanceledException e) { 
			e.printStackTrace(); 
		} 
	}
}
