/*
 * Stand-in for AMap's 2D map view (no tiles, nothing fetched): a plain background with the
 * markers' icons and the location layer's dot. The map counts as loaded once the view is first
 * laid out (onMapLoaded is posted on the main looper then). A tap on a marker's icon goes to the
 * marker click listener; dragging moves the camera.
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final AMap mMap = new AMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mLoaded;
    private float mDownX, mDownY;
    private boolean mDragged;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xe8, 0xe4, 0xd8));
        mPaint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
    }

    public AMap getMap() {
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /** The location layer asks its source for places again (the app deactivates it on pause). */
    public void onResume() {
        mMap.activateLocation();
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    boolean isLoaded() {
        return mLoaded;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!mLoaded && getWidth() > 0 && getHeight() > 0) {
            mLoaded = true;
            post(() -> {
                mMap.centreOnLocation();
                if (mMap.mOnMapLoadedListener != null) {
                    mMap.mOnMapLoadedListener.onMapLoaded();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = mMap.getProjection();
        if (mMap.getMyLocation() != null) {
            Point me = projection.toScreenLocation(new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude()));
            canvas.drawCircle(me.x, me.y, 12, mPaint);
        }
        for (Marker marker : mMap.mMarkers) {
            Bitmap icon = marker.getIconBitmap();
            if (icon != null) {
                Point at = projection.toScreenLocation(marker.getPosition());
                canvas.drawBitmap(icon, at.x - icon.getWidth() / 2f, at.y - icon.getHeight(), null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                drag(event, false);
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragged) {
                    drag(event, true);
                } else {
                    tap(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** The map follows the finger: the place under the last point moves under the new one. */
    private void drag(MotionEvent event, boolean finished) {
        float dx = event.getX() - mDownX, dy = event.getY() - mDownY;
        if (!mDragged && Math.abs(dx) < 10 && Math.abs(dy) < 10) {
            return;
        }
        mDragged = true;
        mDownX = event.getX();
        mDownY = event.getY();
        LatLng target = mMap.getProjection().fromScreenLocation(new Point(Math.round(getWidth() / 2f - dx), Math.round(getHeight() / 2f - dy)));
        mMap.setCamera(new CameraPosition(target, mMap.getCameraPosition().zoom), finished);
    }

    /** The topmost marker whose icon holds the point is clicked. */
    private void tap(float x, float y) {
        Projection projection = mMap.getProjection();
        List<Marker> markers = new ArrayList<>(mMap.mMarkers);
        for (int i = markers.size() - 1; i >= 0; i--) {
            Bitmap icon = markers.get(i).getIconBitmap();
            Point at = projection.toScreenLocation(markers.get(i).getPosition());
            if (icon != null && Math.abs(x - at.x) <= icon.getWidth() / 2f && y <= at.y && y >= at.y - icon.getHeight()) {
                if (mMap.mOnMarkerClickListener != null) {
                    mMap.mOnMarkerClickListener.onMarkerClick(markers.get(i));
                }
                return;
            }
        }
        performClick();
    }
}
