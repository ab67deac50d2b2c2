/*
 * Stand-in for AMap's 2D map (no tiles, drawn plainly, nothing fetched): the map's own controls.
 * The stand-in draws no buttons of its own, so these only record what was asked.
 */
package com.amap.api.maps2d;

public class UiSettings {
    boolean myLocationButtonEnabled;
    boolean zoomControlsEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
