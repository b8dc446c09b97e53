package com.zalretor.libs.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.lorvidor.lazymelon.MainApplication;

/**
 * The app's one location source: network location updates while started; the last fix is kept.
 */
public class LocationHelper implements LocationListener {

    private static final LocationHelper INSTANCE = new LocationHelper();

    private Location lastLocation;
    private boolean started;

    public static LocationHelper getInstance() {
        return INSTANCE;
    }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        if (started) {
            return;
        }
        try {
            locationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60_000L, 100f, this);
            started = true;
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission or no network provider: no location
        }
    }

    public void stop() {
        if (started) {
            locationManager().removeUpdates(this);
            started = false;
        }
    }

    /** Stops and forgets the last fix. */
    public void release() {
        stop();
        lastLocation = null;
    }

    private LocationManager locationManager() {
        return (LocationManager) MainApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        if (locationListener != null) {
            locationListener.onLocationChanged(new com.amap.api.location.AMapLocation(location));
        }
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

    private com.amap.api.location.AMapLocationListener locationListener;

    /** The listener told of each fix, as the AMap location type the old home presenter takes. */
    public LocationHelper setLocationListener(com.amap.api.location.AMapLocationListener listener) {
        locationListener = listener;
        return this;
    }

    public void stopLocation() {
        stop();
    }
}
