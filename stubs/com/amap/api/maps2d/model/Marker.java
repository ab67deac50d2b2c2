/*
 * Stand-in for AMap's 2D map (no tiles, drawn plainly, nothing fetched): a marker on the map, its
 * icon drawn with the bottom centre on its place; it carries an object of the caller's.
 */
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;
import android.view.View;

public class Marker {
    private final View mMap;
    private final LatLng mPosition;
    private BitmapDescriptor mIcon;
    private Object mObject;

    /** Made by the map's addMarker; the map view is redrawn when the icon changes. */
    public Marker(View map, MarkerOptions options) {
        mMap = map;
        mPosition = options.position;
        mIcon = options.icon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        mMap.invalidate();
    }

    /** The icon's bitmap, or null when it has none. */
    public Bitmap getIconBitmap() {
        return mIcon == null ? null : mIcon.bitmap;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public Object getObject() {
        return mObject;
    }
}
