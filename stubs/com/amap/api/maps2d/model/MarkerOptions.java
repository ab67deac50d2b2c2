/*
 * Stand-in for AMap's 2D map (no tiles, drawn plainly, nothing fetched): what a new marker gets,
 * its place and icon.
 */
package com.amap.api.maps2d.model;

public class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
