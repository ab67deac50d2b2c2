/*
 * Callback that reads an OkHttp response body as text and maps the JSON to LoginData with Gson.
 */
package com.ixvilio.rpcsdk.http.callback;

import com.google.gson.Gson;
import com.ixvilio.rpcsdk.http.bean.LoginData;
import com.ixvilio.rpcsdk.http.httputils.callback.Callback;

import okhttp3.Response;

public abstract class LoginDataCallBack extends Callback<LoginData> {

    @Override
    public LoginData parseNetworkResponse(Response response, int id) throws Exception {
        //获取返回的json
        String jsonResult = response.body().string();
        //使用Gson解析
        LoginData loginData = new Gson().fromJson(jsonResult, LoginData.class);
        return loginData;
    }
}
