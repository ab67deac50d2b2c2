/*
 * Stand-in for AMap's 2D map (no tiles, drawn plainly, nothing fetched): the map behind a MapView,
 * holding its markers, its camera and its location layer. Camera changes reach the listener at once
 * (no animation). The location layer takes its places from the LocationSource the app sets, and
 * centres the map on the first place once the map is loaded.
 */
package com.amap.api.maps2d;

import android.location.Location;
import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled;
    private Location mMyLocation;
    private boolean mCentred;
    OnMarkerClickListener mOnMarkerClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;
    OnMapLoadedListener mOnMapLoadedListener;
    private final LocationSource.OnLocationChangedListener mLocationListener = location -> {
        mMyLocation = location;
        centreOnLocation();
        invalidate();
    };

    AMap(MapView view) {
        mView = view;
    }

    private void invalidate() {
        mView.invalidate();
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setLocationSource(LocationSource source) {
        mLocationSource = source;
    }

    /** Showing the location layer activates the location source; hiding it deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        if (enabled) {
            activateLocation();
        } else if (mLocationSource != null) {
            mLocationSource.deactivate();
        }
    }

    void activateLocation() {
        if (mLocationSource != null && mMyLocationEnabled) {
            mLocationSource.activate(mLocationListener);
        }
    }

    /** The last place the location source gave, or null. */
    public Location getMyLocation() {
        return mMyLocation;
    }

    void centreOnLocation() {
        if (!mCentred && mMyLocation != null && mView.isLoaded()) {
            mCentred = true;
            moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude()), mCamera.zoom));
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mOnMapLoadedListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mView, options);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        mView.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight());
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.change.apply(mCamera, mView.getWidth(), mView.getHeight()), true);
    }

    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** Moves the camera and tells the listener; finished is false while the user is still dragging. */
    void setCamera(CameraPosition camera, boolean finished) {
        mCamera = camera;
        mView.invalidate();
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(camera);
            if (finished) {
                mOnCameraChangeListener.onCameraChangeFinish(camera);
            }
        }
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();
    }
}
