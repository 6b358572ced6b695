// Stand-in for com.amap.api.location.AMapLocationClient (AMap location SDK): hands on to
// android.location.LocationManager (GPS first when asked, else the network provider; one fix or updates at the
// interval). When no provider can be used the listener gets an AMapLocation with error code 12.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class AMapLocationClient {

    private static final int ERROR_CODE_NO_PROVIDER = 12;

    private final LocationManager locationManager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.onceLocation) {
                stopLocation();
            }
            // Fixes are passed on as the Android provider reports them, in WGS-84, whereas the
            // AMap SDK reports coordinates in China as GCJ-02.
            deliver(new AMapLocation(location));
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
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void startLocation() {
        stopLocation();
        String provider = pickProvider();
        if (provider == null) {
            deliver(new AMapLocation("none", ERROR_CODE_NO_PROVIDER));
            return;
        }
        try {
            if (option.onceLocation) {
                locationManager.requestSingleUpdate(provider, systemListener, Looper.getMainLooper());
            } else {
                locationManager.requestLocationUpdates(provider, option.interval, 0, systemListener, Looper.getMainLooper());
            }
            started = true;
        } catch (SecurityException e) {
            deliver(new AMapLocation(provider, ERROR_CODE_NO_PROVIDER));
        }
    }

    public void stopLocation() {
        if (started) {
            locationManager.removeUpdates(systemListener);
            started = false;
        }
    }

    private String pickProvider() {
        if (locationManager == null) {
            return null;
        }
        String first = option.gpsFirst ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        String second = option.gpsFirst ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        if (locationManager.isProviderEnabled(first)) {
            return first;
        }
        return locationManager.isProviderEnabled(second) ? second : null;
    }

    private void deliver(AMapLocation location) {
        AMapLocationListener l = listener;
        if (l != null) {
            l.onLocationChanged(location);
        }
    }
}
