/*
 * Lazy singleton that asks the system location service for cached fixes only; it never requests
 * new location updates.
 */
package com.zalvidor.shentu.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtil {
    private static LocationUtil instance;
    private LocationManager locationManager;

    private LocationUtil(Context context) {
        // The application context is kept so the singleton does not hold on to the activity that
        // created it.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationUtil getInstance(Activity activity) {
        if (instance == null) {
            instance = new LocationUtil(activity);
        }
        return instance;
    }

    // 最近一次已知位置(先GPS后网络), 没有位置或没有权限时返回null
    public Location getLocation() {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Each provider has its own try, so a refused or missing GPS provider still lets the
            // network provider be tried.
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (Exception e) {
                Tools.log("getLocation " + provider + ": " + e.getMessage());
            }
        }
        return null;
    }
}
