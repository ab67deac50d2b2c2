/*
 * Retrofit declaration of five HTTP GET calls to the account and device endpoints, with every
 * value sent as a URL query parameter. Each call returns an RxJava Observable that carries the
 * parsed CommonData or DeviceData body. With Retrofit's RxJava adapter, the request runs only when
 * that Observable is subscribed.
 */
package com.ixvilio.rpcsdk.http;

import com.ixvilio.rpcsdk.http.bean.CommonData;
import com.ixvilio.rpcsdk.http.bean.DeviceData;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiService {

    //注册手机
    @GET("ihome/api/account/register_phone")
    Observable<CommonData> doRegister(@Query("phone") String phone,
                                 @Query("password") String password,
                                 @Query("actCode") String actCode);
    //获取验证码
    @GET("ihome/api/account/getMobileVerifyCode")
    Observable<CommonData> getActCode(@Query("phone") String phone);

    //绑定设备
    @GET("ihome/api/account/bind")
    Observable<CommonData> bindDevice(@Query("user") String user,
                                                  @Query("password") String password,
                                                  @Query("uuid") String uuid);
    //解绑设备
    @GET("ihome/api/account/unbind")
    Observable<CommonData> unBindDevice(@Query("user") String user,
                                                  @Query("password") String password,
                                                  @Query("uuid") String uuid);
    //获取设备详情
    @GET("ihome/api/stb/get_devices")
    Observable<DeviceData> getDevices(@Query("username") String username);
}
