/*
 * Looks up a position for the phone when constructed, picking the newest last-known fix among the
 * enabled providers and keeping its longitude and latitude as strings. Both stay empty strings
 * when neither fine nor coarse location is granted, when there is no LocationManager, when a
 * SecurityException is thrown, or when no provider has a fix.
 */
package com.solritor.phone.main;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.solritor.base.BaseApplication;

/**
 * The phone's position when this is made: the newest last-known fix of any provider. Empty when
 * location is not permitted or no fix is known. Made through Cache, dropped after each capture.
 */
public class LocationInfo {

    private String longitude = "";
    private String latitude = "";

    public LocationInfo() {
        Context context = BaseApplication.getContext();
        // Either permission is enough; only when both are denied does it return early.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        Location best = null;
        try {
            // Only enabled providers are listed, and the fix with the latest time wins: a GPS fix
            // at 1000 loses to a network fix at 1500.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // The permission can be withdrawn between the check and the lookup; the values then
            // stay empty.
            return;
        }
        if (best != null) {
            longitude = String.valueOf(best.getLongitude());
            latitude = String.valueOf(best.getLatitude());
        }
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }
}
