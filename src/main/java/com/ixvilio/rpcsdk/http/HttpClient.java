/*
 * Sends account and device requests to the gateway by two routes. Most calls go through a Retrofit
 * ApiService, which returns RxJava Observables that feed the caller's Subscriber. Login instead
 * goes through GetBuilder and RequestCall to a LoginDataCallBack. Both routes take the base URL
 * from getBaseUrl.
 */
package com.ixvilio.rpcsdk.http;

import com.ixvilio.rpcsdk.http.bean.CommonData;
import com.ixvilio.rpcsdk.http.bean.DeviceData;
import com.ixvilio.rpcsdk.http.callback.LoginDataCallBack;
import com.ixvilio.rpcsdk.http.httputils.builder.GetBuilder;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The gateway's HTTP API. Requests run on io threads and the subscribers and callbacks are called
 * on the main thread. The base URL comes from the setting "gateway.api.url" (a system property).
 */
public class HttpClient {

    public static final String KEY_BASE_URL = "gateway.api.url";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8861/";
    private static final String LOGIN_PATH = "ihome/api/account/login";

    /**
     * Built on first use and then reused. It keeps the base URL read at that moment, so changing
     * the property later does not move these calls.
     */
    private static ApiService sApiService;

    private static String getBaseUrl() {
        // Falls back to the loopback default when the property is unset.
        return System.getProperty(KEY_BASE_URL, DEFAULT_BASE_URL);
    }

    /**
     * synchronized, so threads that call at the same time still build only one instance.
     */
    private static synchronized ApiService getApiService() {
        if (sApiService == null) {
            sApiService = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return sApiService;
    }

    /**
     * subscribeOn runs the HTTP call on an io thread; observeOn delivers onNext, onError and
     * onCompleted on the main looper.
     */
    private static <T> void toSubscribe(Observable<T> observable, Subscriber<T> subscriber) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public static void getDevices(Subscriber<DeviceData> subscriber, String username) {
        toSubscribe(getApiService().getDevices(username), subscriber);
    }

    public static void bindDevice(Subscriber<CommonData> subscriber, String user, String password, String uuid) {
        toSubscribe(getApiService().bindDevice(user, password, uuid), subscriber);
    }

    public static void unBindDevice(Subscriber<CommonData> subscriber, String user, String password, String uuid) {
        toSubscribe(getApiService().unBindDevice(user, password, uuid), subscriber);
    }

    public static void getActCode(Subscriber<CommonData> subscriber, String phone) {
        toSubscribe(getApiService().getActCode(phone), subscriber);
    }

    public static void doRegister(Subscriber<CommonData> subscriber, String phone, String password, String actCode) {
        toSubscribe(getApiService().doRegister(phone, password, actCode), subscriber);
    }

    /**
     * Logs in to the forwarding server's account: the reply gives the session ID and the host of the
     * forwarding server.
     */
    public static void doLogin(String phone, String password, LoginDataCallBack callBack) {
        // Unlike the Retrofit calls, this reads the URL from the property on every call, and user
        // and password travel in the query string of a GET.
        new GetBuilder()
                .addParams("user", phone)
                .addParams("password", password)
                .url(getBaseUrl() + LOGIN_PATH)
                .build()
                .execute(callBack);
    }
}
