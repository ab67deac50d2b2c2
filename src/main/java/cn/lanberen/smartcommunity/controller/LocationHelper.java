/*
 * Wraps an AMap location client that is set up once in the constructor to return one high-accuracy
 * fix. The caller passes a listener to startLocation, can end a request early with stopLocation,
 * and calls destroyLocation to release the client when the screen closes.
 */
package cn.lanberen.smartcommunity.controller;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 辅助定位
 */
public class LocationHelper {
    private static final String TAG = LocationHelper.class.getSimpleName();

    //声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient = null;

    public Context mContext;

    /**
     * 设置定位参数，只定位一次，并且获取高精度定位信息
     */
    public LocationHelper(Context context) {
        // The client is created here, so each helper holds a live client from construction until
        // destroyLocation is called.
        mLocationClient = new AMapLocationClient(context);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置单次定位的时间间隔，单位为ms
        mLocationOption.setInterval(2000);
        //设置只定位一次
        mLocationOption.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }

    /**
     * The listener is attached before starting so that the single fix set up in the constructor is
     * delivered to it.
     */
    public void startLocation(AMapLocationListener listener) {
        //设置定位监听
        mLocationClient.setLocationListener(listener);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        //停止定位
        mLocationClient.stopLocation();
    }

    /**
     * 销毁定位客户端，界面关闭时调用
     */
    public void destroyLocation() {
        // After this call the client has been released, so startLocation and stopLocation should
        // not be used on this helper again.
        mLocationClient.onDestroy();
    }
}
