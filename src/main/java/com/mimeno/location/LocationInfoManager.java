/*
 * Obtains a location fix from the GPS and network providers and hands it to a single callback. The
 * constructor builds one listener per provider and at once calls startLocationReceiving, which
 * requests updates every 1000 ms with no minimum distance. The first fix with a non-zero
 * coordinate goes to LocationChagedListener, and stopLocationReceiving then removes both
 * listeners. setLocationChagedListener must be called before any fix is delivered. Calling
 * startLocationReceiving again registers the same two listeners for another fix.
 */
package com.mimeno.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.mimeno.utils.Config;

public class LocationInfoManager {
	/**
	 * Index 0 listens to GPS and index 1 to the network provider. stopLocationReceiving removes
	 * every entry in this array.
	 */
	LocationInfoListener[] locationListeners =new LocationInfoListener[2];
	private LocationChagedListener locationChagedListener;
	public interface LocationChagedListener{
		void onchange(Location location);
	}
	private class LocationInfoListener implements LocationListener{

		public LocationInfoListener(String provider) {
		}

		public void onLocationChanged(Location location) {
			// A fix at exactly latitude 0 and longitude 0 is ignored and updates keep running,
			// while a fix such as 0, 12.5 passes.
			if(location.getLatitude()!=0||location.getLongitude()!=0){
				if(location != null)
				{
					locationChagedListener.onchange(location);
					// Whichever provider reports first ends updates for both.
					stopLocationReceiving();
					Config.Log("chenchaozheng", "LocationInfoManager onLocationChanged "+location.getLatitude()+" "+location.getLongitude());
				}
				
				
			}
		}

		public void onProviderDisabled(String provider) {
			
		}

		public void onProviderEnabled(String provider) {
			Config.Log("chenchaozheng", "LocationInfoManager onProviderEnabled");
		}

		public void onStatusChanged(String provider, int status,
				Bundle extras) {
		}
	}

	
	private  LocationManager locationManager;
	public  LocationInfoManager(Context context){
		locationListeners[0]= new LocationInfoListener(LocationManager.GPS_PROVIDER);
		locationListeners[1]= new LocationInfoListener(LocationManager.NETWORK_PROVIDER);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);//取得系统定位服务
		startLocationReceiving();
	}
	public void setLocationChagedListener( LocationChagedListener locationChagedListener){
		this.locationChagedListener=locationChagedListener;
		
	}
	public  void startLocationReceiving(){
		if(locationManager!=null){
			Config.Log("chenchaozheng", "LocationInfoManager startLocationReceiving");
			// Each provider is requested in its own try, so a GPS failure, such as the provider
			// being absent, still lets the network request run.
			try{
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000, 0, locationListeners[0]);
			}catch(Exception e){
				Config.Log("chenchaozheng", "LocationInfoManager startLocationReceiving GPS_PROVIDER has Exception "+e.toString());
				e.printStackTrace();
			}
			try{
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000, 0, locationListeners[1]);
			}catch(Exception e){
				Config.Log("chenchaozheng", "LocationInfoManager startLocationReceiving NETWORK_PROVIDER has Exception "+e.toString());
				e.printStackTrace();
			}
		}
	}
	public void stopLocationReceiving(){
		Config.Log("chenchaozheng", "LocationInfoManager stopLocationReceiving ");
		if(locationManager!=null){
			for(int i=0;i<locationListeners.length;i++){
				// Each removal is tried separately, so one failure does not leave the other
				// listener registered.
				try{
				locationManager.removeUpdates(locationListeners[i]);
				}catch(Exception e){
					Config.Log("chenchaozheng", "LocationInfoManager stopLocationReceiving "+i+" has Exception "+e.toString());
					e.printStackTrace();
				}
			}
		}
	}
}
