/*
 * Stand-in for AMap's 2D map (no tiles, drawn plainly, nothing fetched): the source of the map's
 * location layer. The map activates it when its location layer is enabled and passes it a listener
 * to hand each location to.
 */
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
