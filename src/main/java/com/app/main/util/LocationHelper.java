/*
 * create() seeds the helper with the newest last-known fix from the enabled providers, then
 * registers the helper as listener on each of them. Any later fix overwrites the stored one.
 * release() unregisters the helper from every provider in one call.
 */
package com.app.main.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Follows the device's location while one's own page is open: create() (called once the location
 * permission is granted) listens on every enabled provider and keeps the latest fix; release()
 * stops listening.
 */
public class LocationHelper implements LocationListener {
    private final LocationManager manager;
    /**
     * Null until some provider has reported a fix.
     */
    private Location location;

    private LocationHelper(LocationManager manager) {
        this.manager = manager;
    }

    @SuppressLint("MissingPermission")
    public static LocationHelper create(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        LocationHelper helper = new LocationHelper(manager);
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            // Keeps the latest fix by time: a network fix from five minutes ago loses to a GPS fix
            // from one minute ago.
            if (last != null && (helper.location == null || last.getTime() > helper.location.getTime())) {
                helper.location = last;
            }
            // Updates are requested with a 60 s minimum interval and a 100 m minimum distance. The
            // calling thread must have a looper.
            manager.requestLocationUpdates(provider, 60_000L, 100f, helper);
        }
        return helper;
    }

    public void release() {
        manager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Replaces the fix whatever its provider or accuracy.
        this.location = location;
    }

    /**
     * Provider status changes need no action, because the helper only tracks fixes.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
