/*
 * Stand-in for AMap's 2D map (no tiles, drawn plainly, nothing fetched): a marker's icon, a bitmap.
 */
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
