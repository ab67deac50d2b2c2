/*
 * Stand-in for AMap's 2D map (no tiles, drawn plainly, nothing fetched): the camera changes the
 * app asks for. Zoom levels run from 3 to 19; at level z the world is 256 * 2^z pixels wide.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public class CameraUpdateFactory {
    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 19;

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((camera, width, height) -> new CameraPosition(target, clamp(zoom)));
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate((camera, width, height) -> new CameraPosition(camera.target, clamp(camera.zoom + 1)));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate((camera, width, height) -> new CameraPosition(camera.target, clamp(camera.zoom - 1)));
    }

    /**
     * Centres the box and takes the largest zoom at which it fits in the map view less the padding
     * on each side, or in width x height pixels where the view is smaller than that.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((camera, viewWidth, viewHeight) -> {
            double west = Projection.x(bounds.southwest.longitude, 0);
            double east = Projection.x(bounds.northeast.longitude, 0);
            double north = Projection.y(bounds.northeast.latitude, 0);
            double south = Projection.y(bounds.southwest.latitude, 0);
            double zoom = Math.min(log2(Math.max(width, viewWidth - 2 * padding) / (east - west)),
                    log2(Math.max(height, viewHeight - 2 * padding) / (south - north)));
            LatLng centre = new LatLng(Projection.latitude((north + south) / 2, 0), Projection.longitude((west + east) / 2, 0));
            return new CameraPosition(centre, clamp((float) zoom));
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
