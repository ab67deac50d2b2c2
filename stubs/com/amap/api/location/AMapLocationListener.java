/*
 * Device stand-in for the AMap location SDK (not served), written for this project.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
