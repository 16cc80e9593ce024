/*
 * Keeps the newest known device location from enabled providers and turns it into coordinates plus
 * country and city on a file record. startListen seeds the location from each provider's last fix
 * and registers for updates, which then overwrite it; stopListen unregisters. setPlace uses
 * whatever location is held at that moment.
 */
package com.torvotia.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.torvotia.database.FileRecord;

import java.io.IOException;
import java.util.List;

/**
 * Follows the device's location while the camera is open, so that shots keep where they were
 * taken.
 */
public class LocationUtil implements LocationListener {

    private static LocationUtil locationUtil = null;

    /**
     * The application context is kept, not the caller's, so this long-lived singleton holds no
     * screen; the Geocoder is built from it.
     */
    private Context mContext;
    private LocationManager mLocationManager;
    private Location mLocation;

    private LocationUtil() {

    }

    public static LocationUtil getInstance() {
        if (locationUtil == null)
            locationUtil = new LocationUtil();
        return locationUtil;
    }

    public void startListen(Context context) {
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only enabled providers are asked, and each one is both read for its last fix and
            // registered.
            for (String provider : mLocationManager.getProviders(true)) {
                Location last = mLocationManager.getLastKnownLocation(provider);
                // Of the providers' last fixes the newest by time wins; a fix held from an earlier
                // start is replaced only by a newer one.
                if (last != null && (mLocation == null || last.getTime() > mLocation.getTime())) {
                    mLocation = last;
                }
                // Updates come at most about every 60000 ms and after at least 50 m of movement.
                mLocationManager.requestLocationUpdates(provider, 60000, 50, this);
            }
        } catch (SecurityException e) {
            // no location permission: shots are kept without a place
        }
    }

    public void stopListen() {
        if (mLocationManager != null) {
            // Removes this listener from every provider at once; before any startListen the
            // manager is null and nothing happens.
            mLocationManager.removeUpdates(this);
        }
    }

    /**
     * The last known place, with its country and city where the Geocoder can name them.
     */
    public void setPlace(FileRecord record) {
        // With no fix yet, the record keeps whatever place it already had.
        if (mLocation == null) {
            return;
        }
        String country = "";
        String city = "";
        if (Geocoder.isPresent()) {
            try {
                // A blocking lookup on the caller's thread, asking for just one address.
                List<Address> addresses = new Geocoder(mContext).getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    country = valueOf(addresses.get(0).getCountryName());
                    city = valueOf(addresses.get(0).getLocality());
                }
            } catch (IOException e) {
                // no network: the place is kept without names
            }
        }
        // Coordinates are set even when the names stay empty strings.
        record.setLocation(mLocation.getLatitude(), mLocation.getLongitude(), country, city);
    }

    private static String valueOf(String name) {
        return name == null ? "" : name;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each new fix replaces the held one, whatever its provider or accuracy.
        mLocation = location;
    }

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
