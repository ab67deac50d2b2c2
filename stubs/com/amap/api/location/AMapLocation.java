/*
 * Device stand-in for the AMap location SDK (not served), written for this project: a position
 * from Android's LocationManager, with AMap's error code and text.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;

    private int mErrorCode;
    private String mErrorInfo = "success";

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(int errorCode, String errorInfo) {
        super("");
        mErrorCode = errorCode;
        mErrorInfo = errorInfo;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    /**
     * 1 satellite (GPS), 6 network
     */
    public int getLocationType() {
        return android.location.LocationManager.GPS_PROVIDER.equals(getProvider()) ? 1 : 6;
    }
}
