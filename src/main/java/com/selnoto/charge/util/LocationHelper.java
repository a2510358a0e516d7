package com.selnoto.charge.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The handset's location as "lat,lng", from the freshest last known fix of the enabled providers.
 */
public class LocationHelper {

	private static LocationHelper instance;

	private final LocationManager locationManager;
	/** the last fix seen; 0,0 until there is one */
	private double lat;
	private double lng;

	private LocationHelper(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationHelper getLocationHelper(Context context) {
		if (instance == null) {
			// The singleton holds only the application context, so no activity is kept alive by
			// it.
			instance = new LocationHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * synchronized keeps lat and lng updated together.
	 */
	public synchronized String getLocation() {
		Location best = null;
		try {
			// Only enabled providers are asked, and the newest fix by getTime wins.
			for (String provider : locationManager.getProviders(true)) {
				Location l = locationManager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			// location permission not granted: keep the last fix
		}
		if (best != null) {
			lat = best.getLatitude();
			lng = best.getLongitude();
		}
		// Without any fix so far, the result is "0.0,0.0".
		return lat + "," + lng;
	}
}
