/*
 * Turns LeanCloud user operations into static calls: phone login, sign-up, SMS verification,
 * password update and password reset. Each call either forwards to an AVUser background method or
 * calls a named cloud function through LeanCloudUtils. Results arrive asynchronously through the
 * callback the caller passes in, and the class keeps no state of its own. The cloud-function paths
 * build a parameter map keyed by the field names each function reads. The reset path also creates
 * a message id, stores it through ResetPasswordReceiver, and sends that same id to the server.
 */
package cn.lanberen.leancloud.controller;

import android.content.Context;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.receiver.ResetPasswordReceiver;
import cn.lanberen.leancloud.utils.LeanCloudUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SignUpCallback;
import com.avos.avoscloud.UpdatePasswordCallback;

import java.util.HashMap;
import java.util.UUID;

public class AVController {
    public static void login(String username, String password, LogInCallback logInCallback) {
        AVUser.loginByMobilePhoneNumberInBackground(username, password, logInCallback);
    }

    public static void requestPasswordResetBySmsCode(String phoneNumber, RequestMobileCodeCallback callback) {
        AVUser.requestPasswordResetBySmsCodeInBackground(phoneNumber, callback);
    }

    public static void resetPasswordBySmsCode(Context context, String mobilePhoneNumber, String installationId, String smsCode, String password, final UpdatePasswordCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("verifycode", smsCode);
        params.put("pwd", password);
        params.put("mobilePhoneNumber", mobilePhoneNumber);
        // A new random UUID is made for each request. It is both saved locally and sent as msgId,
        // so both ends hold the same value.
        String msgId = UUID.randomUUID().toString();
        // The id is saved before the cloud call starts, so it is already stored whatever the call
        // later returns.
        ResetPasswordReceiver.saveResetPasswordMessageId(context, msgId);
        params.put("installationId", installationId);
        params.put("msgId", msgId);
        // Transport failures arrive as e. The caller's UpdatePasswordCallback only ever receives
        // an AVException and never sees the reply body.
        LeanCloudUtils.callFunctionInBackground("userResetPassword", params, new FunctionCallback<AVBaseInfo>() {
            @Override
            public void done(AVBaseInfo object, AVException e) {
                // A reply whose code is not 0 is passed on as an error too.
                if (e == null && object != null && !object.isSuccess()) {
                    e = new AVException(object.getErrorCode(), object.getErrorMessage());
                }
                // The callback gets null only when there was no exception and the reply was either
                // missing or had code 0. For example, code 5 with error "x" becomes AVException(5,
                // "x").
                callback.done(e);
            }
        });
    }

    public static void register(String phoneNumber, String password, SignUpCallback callback) {
        AVUser user = new AVUser();
        user.setMobilePhoneNumber(phoneNumber);
        // The phone number is used as both username and mobile number, so the account holds one
        // value for both.
        user.setUsername(phoneNumber);
        user.setPassword(password);
        user.signUpInBackground(callback);
    }

    public static void requestMobilePhoneVerify(String phoneNumber, RequestMobileCodeCallback callback) {
        AVUser.requestMobilePhoneVerifyInBackground(phoneNumber, callback);
    }

    public static void verifyMobilePhone(String callNum, AVMobilePhoneVerifyCallback callback) {
        AVUser.verifyMobilePhoneInBackground(callNum, callback);
    }

    public static void updatePassword(String oldPwd, String newPwd, UpdatePasswordCallback callback) {
        // Requires a logged-in user, because the update is called directly on
        // AVUser.getCurrentUser() with no null check.
        AVUser.getCurrentUser().updatePasswordInBackground(oldPwd, newPwd, callback);
    }

    public static void requestSMSCode(String mobilePhoneNumber
            , FunctionCallback<AVBaseInfo> callback) {
        HashMap<String, Object> params = new HashMap<>();
        // This call uses the key "mobile", while the reset call uses "mobilePhoneNumber"; each
        // cloud function reads its own names.
        params.put("mobile", mobilePhoneNumber);
        LeanCloudUtils.callFunctionInBackground("userRegisterSms", params, callback);
    }

    public static void userRegister(String sms, String phone, String pwd,
                                       FunctionCallback<AVBaseInfo<AVUser>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("verifycode", sms);
        params.put("pwd", pwd);
        // The reply's result is typed as AVUser through the callback's generic parameter.
        LeanCloudUtils.callFunctionInBackground("userRegister", params, callback);
    }
}
