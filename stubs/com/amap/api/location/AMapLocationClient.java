/*
 * Device stand-in for the AMap location SDK (not served), written for this project: positions
 * come from Android's LocationManager (GPS, or the network too unless the mode is Device_Sensors).
 * The last known fix is reported at once; otherwise updates are awaited. Without location
 * permission the listener gets error 12, without an enabled provider error 13.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * startLocation first calls stopLocation, so each start replaces earlier updates, and it picks the
 * newest last-known fix of the chosen providers. Results reach the listener on the main looper
 * through deliver, which drops anything arriving after stopLocation. An error, or any result in
 * once mode, stops the client before the listener runs, so the listener can start it again. Once
 * mode with a cached fix requests no updates.
 */
public class AMapLocationClient {
    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;
    private boolean mStarted;

    private final LocationListener mUpdates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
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
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    @SuppressWarnings("MissingPermission")
    public void startLocation() {
        stopLocation();
        mStarted = true;
        if (mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            post(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限"));
            return;
        }
        List<String> providers = new ArrayList<>();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (mLocationManager.isProviderEnabled(provider)
                    && (provider.equals(LocationManager.GPS_PROVIDER)
                    || mOption.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Device_Sensors)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            post(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "定位服务未开启"));
            return;
        }
        Location last = null;
        for (String provider : providers) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        if (last != null) {
            post(new AMapLocation(last));
            if (mOption.isOnceLocation()) {
                return;
            }
        }
        for (String provider : providers) {
            mLocationManager.requestLocationUpdates(provider, mOption.getInterval(), 0, mUpdates, Looper.getMainLooper());
        }
    }

    private void post(final AMapLocation location) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(location);
            }
        });
    }

    private void deliver(AMapLocation location) {
        if (!mStarted) {
            return;
        }
        if (mOption.isOnceLocation() || location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            stopLocation();
        }
        if (mListener != null) {
            mListener.onLocationChanged(location);
        }
    }

    public void stopLocation() {
        mStarted = false;
        mHandler.removeCallbacksAndMessages(null);
        mLocationManager.removeUpdates(mUpdates);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }
}
