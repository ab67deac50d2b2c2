/*
 * Stand-in for AMap's 2D map (no tiles, drawn plainly, nothing fetched): turns points of the map
 * view into places and back, Web Mercator around the camera's centre, which sits at the middle of
 * the view.
 */
package com.amap.api.maps2d;

import android.graphics.Point;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public class Projection {
    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double x = x(mCamera.target.longitude, mCamera.zoom) + point.x - mWidth / 2.0;
        double y = y(mCamera.target.latitude, mCamera.zoom) + point.y - mHeight / 2.0;
        return new LatLng(latitude(y, mCamera.zoom), longitude(x, mCamera.zoom));
    }

    Point toScreenLocation(LatLng place) {
        return new Point((int) Math.round(x(place.longitude, mCamera.zoom) - x(mCamera.target.longitude, mCamera.zoom) + mWidth / 2.0),
                (int) Math.round(y(place.latitude, mCamera.zoom) - y(mCamera.target.latitude, mCamera.zoom) + mHeight / 2.0));
    }

    static double x(double longitude, double zoom) {
        return (longitude + 180) / 360 * size(zoom);
    }

    static double y(double latitude, double zoom) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size(zoom);
    }

    static double longitude(double x, double zoom) {
        return x / size(zoom) * 360 - 180;
    }

    static double latitude(double y, double zoom) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size(zoom)))));
    }

    private static double size(double zoom) {
        return 256 * Math.pow(2, zoom);
    }
}
