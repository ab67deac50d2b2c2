/*
 * Stand-in for AMap's 2D map (no tiles, drawn plainly, nothing fetched): a change of the camera,
 * worked out from the current camera and the map view's size.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

public class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition camera, int width, int height);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
