/*
 * Tracks the device position through the system location manager and keeps it in settings as the
 * true latitude and longitude. startLocationUpdates creates the manager and one listener,
 * registered on both the GPS and the network provider. Each fix that differs from the stored one
 * is saved and, when the app has a token and the brute location setting is off, sent to the server
 * as latitude then longitude. Readers use getLatLng, which returns the brute location from
 * settings when that setting is on and the stored true location otherwise. The static fields are
 * shared by all these methods.
 */
package com.lorbefen.chatapp.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lorbefen.chatapp.ChatApp;
import com.lorbefen.chatapp.base.CustomFutureCallBack;
import com.lorbefen.chatapp.preferences.SettingsPreferences;
import com.lorbefen.chatapp.service.Service;
import com.google.android.gms.maps.model.LatLng;

/**
 * LocationUtils.
 * All code to handle app wide location updates from the app or a background service
 */
public class LocationUtils {
	
	//Requested update time
	private static int refreshMillis = 10000;
	
	//Requested update distance in meters
	private static int refreshMeters = 10;

	/**
	 * Null until startLocationUpdates runs; getLastKnownLatLng needs it set, so updates must be
	 * started first.
	 */
	private static LocationManager locationManager;
	
	/**
	 * The one listener registered for both providers; removeUpdates with it stops both.
	 */
	private static LocationListener locationListener;
	
	//Last known position of the device. Replace with new updates.
	private static LatLng lastKnownLatLng;

	public static LocationManager getLocationManager() {
		return locationManager;
	}

	/**
	 * Get the last know position
	 * @return last know location, or null when no location provider is enabled
	 */
	public static LatLng getLastKnownLatLng() {
		// While either provider is enabled and no fix has been stored here, this returns the
		// placeholder (0, 0) rather than null; null means both providers are off.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			if (lastKnownLatLng==null)
				lastKnownLatLng = new LatLng(0 , 0);
			return lastKnownLatLng;
		}
		return null;
	}

	/**
	 * @param lastKnownLatLng the last known location to set
	 */
	public static void setLastKnownLatLng(LatLng lastKnownLatLng) {
		LocationUtils.lastKnownLatLng = lastKnownLatLng;
	}

	/** Start receiving location updates.
	 * @param app Calling ChatApp
	 */
	public static void startLocationUpdates(final ChatApp app){
		// Acquire a reference to the system Location Manager
		locationManager = (LocationManager) app.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

		// Define a listener that responds to location updates
		locationListener = new LocationListener() {
		    @Override
		    public void onLocationChanged(final Location loc) {
		    	try{
                    SettingsPreferences settingsPreferences = new SettingsPreferences(app.getApplicationContext());
                    // If no true latitude is stored yet, parseDouble gets null and throws, so the
                    // first fix goes through the catch below, which saves it without a server
                    // update.
                    Double currentTrueLatitude =  Double.parseDouble(settingsPreferences.getPreference(SettingsPreferences.SETTINGS_KEY_TRUE_LATITUDE));
                    Double currentTrueLongitude =  Double.parseDouble(settingsPreferences.getPreference(SettingsPreferences.SETTINGS_KEY_TRUE_LONGITUDE));
                    // The stored values come from saveLocation; a fix equal to them changes
                    // nothing and makes no server call.
                    boolean locationChanged = loc.getLatitude() != currentTrueLatitude || loc.getLongitude() != currentTrueLongitude;
			    	Log.i(LocationUtils.class.getSimpleName(), "Location changed: " + locationChanged);
			    	if (locationChanged){
				        saveLocation(app.getApplicationContext(), loc);
                        if (app.getToken() != null && !app.getToken().isEmpty()) {
                            // With brute location enabled the server is not updated, though the
                            // true location has still been saved above.
                            if (!Boolean.parseBoolean(settingsPreferences.getPreference(SettingsPreferences.SETTINGS_KEY_ENABLE_BRUTE_LOCATION))) {
                                //Update lat long in the web service
                                Service.SetPropertyService setLatitudeService = new Service.SetPropertyService(app, "latitude", Double.toString(loc.getLatitude()));
                                // Longitude is sent only after latitude succeeds, and
                                // lastKnownLatLng changes only after both calls succeed; either
                                // failure shows its message as a toast.
                                setLatitudeService.execute(new CustomFutureCallBack() {
                                    @Override
                                    public void onSuccess(String result) {
                                        Service.SetPropertyService setLongitudeService = new Service.SetPropertyService(app, "longitude", Double.toString(loc.getLongitude()));
                                        setLongitudeService.execute(new CustomFutureCallBack() {
                                            @Override
                                            public void onSuccess(String result) {
                                                lastKnownLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                                            }

                                            @Override
                                            public void onFail(String message) {
                                                Toast.makeText(app.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onPostExecute() {
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail(String message) {
                                        Toast.makeText(app.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onPostExecute() {
                                    }
                                });
                            }
                        }
				    }
		    	} catch (Exception ex){
		    		ex.printStackTrace();
		    		// Any exception thrown in this method still saves the fix, so the stored true
		    		// location keeps up with the device.
		    		saveLocation(app.getApplicationContext(), loc);
		    	}
		    	
		    }

			@Override
			public void onProviderDisabled(String provider) {
				
			}

			@Override
			public void onProviderEnabled(String provider) {
				
			}

			@Override
			public void onStatusChanged(String provider, int status,
			                Bundle extras) {
				
			}

		  };

		// Register the listener with the Location Manager to receive location updates
        getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, refreshMillis, refreshMeters, locationListener);
		// Both providers share the 10 s and 10 m thresholds and the same listener, so fixes from
		// either go through the same comparison.
		getLocationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, refreshMillis, refreshMeters, locationListener);
	}

	/**
	 * Stores the coordinates as Double.toString text, the form that getTrueLocation and
	 * onLocationChanged parse back.
	 */
	private static void saveLocation(Context context, Location location){
        SettingsPreferences settingsPreferences = new SettingsPreferences(context.getApplicationContext());
        settingsPreferences.setPreference(SettingsPreferences.SETTINGS_KEY_TRUE_LATITUDE, Double.toString(location.getLatitude()));
        settingsPreferences.setPreference(SettingsPreferences.SETTINGS_KEY_TRUE_LONGITUDE, Double.toString(location.getLongitude()));
        settingsPreferences.save();
		Log.d(LocationUtils.class.getSimpleName(), String.format("Location Updated: lat%s, long%s", location.getLatitude(), location.getLongitude()));
	}
	
	/**
     * Stop location updates
     * @param app
     */
    public static void stopLocationUpdates(ChatApp app){
        // If updates were never started, this starts them first so that a manager and listener
        // exist, then removes them straight away.
        if (getLocationManager()==null)
            startLocationUpdates(app);
        getLocationManager().removeUpdates(locationListener);
        Log.i(LocationUtils.class.getSimpleName(), "Stopped location updates");
    }

	public static LatLng getLatLng(Context context){
        SettingsPreferences settingsPreferences = new SettingsPreferences(context);
        // The brute location is used only when its setting parses as true; otherwise the stored
        // true location is returned. Either result may be null.
        boolean enableBruteLocation = Boolean.parseBoolean(settingsPreferences.getPreference(SettingsPreferences.SETTINGS_KEY_ENABLE_BRUTE_LOCATION));
        if (enableBruteLocation)
            return getBruteLocation(context);
        else
            return getTrueLocation(context);
    }

    public static LatLng getBruteLocation(Context context){
        SettingsPreferences settingsPreferences = new SettingsPreferences(context);
        boolean enableBruteLocation = Boolean.parseBoolean(settingsPreferences.getPreference(SettingsPreferences.SETTINGS_KEY_ENABLE_BRUTE_LOCATION));
        if (!enableBruteLocation)
            return null;
        else {
            String latitudeStr = settingsPreferences.getPreference(SettingsPreferences.SETTINGS_KEY_BRUTE_LATITUDE);
            String longitudeStr = settingsPreferences.getPreference(SettingsPreferences.SETTINGS_KEY_BRUTE_LONGITUDE);
            // Missing coordinates, and unparsable ones caught below, both give null instead of an
            // exception.
            if (latitudeStr == null || longitudeStr == null)
                return null;
            try {
                Double latitude = Double.parseDouble(latitudeStr);
                Double longitude = Double.parseDouble(longitudeStr);
                return new LatLng(latitude, longitude);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
    }

    public static LatLng getTrueLocation(Context context){
        SettingsPreferences settingsPreferences = new SettingsPreferences(context);
        String latitudeStr = settingsPreferences.getPreference(SettingsPreferences.SETTINGS_KEY_TRUE_LATITUDE);
        String longitudeStr = settingsPreferences.getPreference(SettingsPreferences.SETTINGS_KEY_TRUE_LONGITUDE);
        // Returns null until saveLocation has stored a fix; unparsable text also yields null.
        if (latitudeStr == null || longitudeStr == null)
            return null;
        try {
            Double latitude = Double.parseDouble(latitudeStr);
            Double longitude = Double.parseDouble(longitudeStr);
            return new LatLng(latitude, longitude);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
