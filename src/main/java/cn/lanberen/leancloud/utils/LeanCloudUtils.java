/*
 * Turns LeanCloud errors into user-facing text, keeps the push installation linked to the
 * logged-in user, and calls cloud functions, parsing the JSON reply into a typed result. The
 * showToast family resolves an AVException code to a message, optionally toasts it, and for
 * session codes 206 and 211 asks the application to log in again. getErrorMessage and the
 * AVBaseInfo overload choose between a transport error and a server-reported error. callFunction
 * blocks and throws, while callFunctionInBackground reports through a FunctionCallback; the
 * installation helpers use the background call and only log the outcome. isNetworkError classifies
 * a throwable by its I/O cause.
 */
package cn.lanberen.leancloud.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.lanberen.leancloud.R;
import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.lib.base.BaseApplication;
import cn.lanberen.lib.utils.JsonUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.utils.ToastUtils;

import com.avos.avoscloud.AVErrorUtils;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVExceptionHolder;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GenericObjectCallback;
import com.avos.avoscloud.PaasClient;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class LeanCloudUtils
{
    private static final String TAG = LeanCloudUtils.class.getSimpleName();

    /**
     * Toasts the message and treats the error as not coming from the login screen, which matters
     * only for code 211.
     */
    public static String showToast(Context context, AVException e)
    {
        return showToast(context, e, true, false);
    }

    /**
     * Toasts the message; fromLogin decides whether code 211 means an unknown phone number or an
     * expired session.
     */
    public static String showToast(Context context, AVException e, boolean fromLogin)
    {
        return showToast(context, e, true, fromLogin);
    }

    /**
     * Returns the message chosen for the code, or null where a branch sets none. The show flag
     * only controls the toast, but code 211 outside login forces it to true, so even
     * getErrorMessage shows a toast in that case.
     */
    public static String showToast(Context context, AVException e, boolean show, boolean fromLogin)
    {
        String message = null;
        int code = e.getCode();
        LogUtils.d(TAG, "code : " + code, e);
        switch (code)
        {
            case -1:
                message = "操作过快，请稍后";
                break;
            case 100:
                message = context.getString(R.string.connection_failed);
                break;
            case 101:
                message = context.getString(R.string.object_not_found);
                break;
            case 102:
                message = context.getString(R.string.invalid_query);
                break;
            case 103:
                message = context.getString(R.string.invalid_class_name);
                break;
            case 104:
                message = context.getString(R.string.missing_object_id);
                break;
            case 105:
                message = context.getString(R.string.invalid_key_name);
                break;
            case 251:
                message = context.getString(R.string.invalid_linked_session);
                break;
            case 121:
                message = context.getString(R.string.invalid_nested_key);
                break;
            case 122:
                message = context.getString(R.string.invalid_file_name);
                break;
            case 123:
                message = context.getString(R.string.invalid_acl);
                break;
            case 124:
                message = context.getString(R.string.timeout);
                break;

            case 106:
                message = context.getString(R.string.invalid_pointer);
                break;
            case 107:
                message = context.getString(R.string.invalid_json);
                break;
            case 108:
                message = context.getString(R.string.command_unavailable);
                break;
            case 109:
                message = context.getString(R.string.not_initialized);
                break;
            case 111:
                message = context.getString(R.string.incorrect_type);
                break;
            case 112:
                message = context.getString(R.string.invalid_channel_name);
                break;
            case 115:
                message = context.getString(R.string.push_misconfigured);
                break;
            case 116:
                message = context.getString(R.string.object_too_large);
                break;
            case 119:
                message = context.getString(R.string.operation_forbidden);
                break;
            case 120:
                message = context.getString(R.string.cache_miss);
                break;
            case 125:
                message = context.getString(R.string.invalid_email_address);
                break;
            case 126:
                message = context.getString(R.string.invalid_file_url);
                break;
            case 142:
                message = context.getString(R.string.validation_error);
                break;
            case 137:
                message = context.getString(R.string.duplicate_value);
                break;
            case 139:
                message = context.getString(R.string.invalid_role_name);
                break;
            case 140:
                message = context.getString(R.string.exceeded_quota);
                break;
            case 141:
                message = context.getString(R.string.script_error);
                break;
            case 153:
                message = context.getString(R.string.file_delete_error);
                break;
            case 250:
                message = context.getString(R.string.linked_id_missing);
                break;
            case 252:
                message = context.getString(R.string.unsupported_service);
                break;
            case 127:
                message = context.getString(R.string.invalid_phone_number);
                break;

            case 200:
                message = context.getString(R.string.username_missing);
                break;
            case 201:
                message = context.getString(R.string.password_missing);
                break;
            case 202:
                message = context.getString(R.string.username_taken);
                break;
            case 203:
                message = context.getString(R.string.email_taken);
                break;
            case 204:
                message = context.getString(R.string.email_missing);
                break;
            case 205:
                message = context.getString(R.string.email_not_found);
                break;
            case 206:
                // With an application instance, the re-login is triggered and message stays null,
                // so null is returned and handed to the toast when show is true; a text is set
                // only when there is no instance.
                if (BaseApplication.getInstance() != null) {
                    BaseApplication.getInstance().reLogin();
                } else {
                    message = "登陆过时，请重新登陆";
                }
                break;
            case 207:
                message = context.getString(R.string.must_create_user_through_signup);
                break;
            case 208:
                message = context.getString(R.string.account_already_linked);
                break;
            case 209:
                message = context.getString(R.string.user_id_mismatch);
                break;
            case 210:
                message = context.getString(R.string.user_password_mismatch);
                break;
            case 211:
                // On the login screen this code means the phone number is unknown; elsewhere it is
                // read as an expired session, so the user is sent to log in again and the toast is
                // forced on.
                if (fromLogin || BaseApplication.getInstance() == null) {
                    message = context.getString(R.string.phone_number_doesnot_exist);
                } else {
                    BaseApplication.getInstance().reLogin();
                    message = "登陆过时，请重新登陆";
                    show = true;
                }
                break;
            case 212:
                message = context.getString(R.string.user_mobilephone_missing);
                break;
            case 213:
                message = context.getString(R.string.user_with_mobilephone_not_found);
                break;
            case 214:
                message = context.getString(R.string.phone_number_is_exist);
                break;
            case 215:
                message = context.getString(R.string.user_mobilephone_not_verified);
                break;
            /*
			 * HTTP Error Codes
			 */
            case 503:
                message = context.getString(R.string.rate_limited);
                break;
            case 400:
                message = context.getString(R.string.service_update_prompt);
                break;
            case 601:
                message = "发送验证类短信已经超过30分钟内两条的限制";
                break;
            case 603:
                message = "无效的短信验证码";
                break;
            case 502:
                message = "服务器维护中";
                break;

            case 253:
                message = context.getString(R.string.file_download_inconsistent_failure);
                break;
            case 999:
                message = context.getString(R.string.unknow_error);
                break;

            // Code 0 first tries to read the message as a JSON body with code and error fields.
            // Example: {"code":603,"error":"x"} gives x, while {"code":1,"error":"x"} gives 1 x.
            case 0:
                Throwable throwable = e.getCause();
                if(e instanceof AVException){//先使用自定义错误
                    try
                    {
                        JSONObject json = new JSONObject(e.getMessage());
                        int errorCode = json.getInt("code");
                        if(errorCode == 603){
                            message = json.getString("error");
                        }else{
                            message = json.getInt("code") + " " + json.getString("error");
                        }
                        // Leaving the switch here skips the network checks, so a parsed server
                        // error takes precedence over the cause type.
                        break;
                    } catch (JSONException e1)
                    {
                        // A non-JSON message, or JSON lacking the code or error field, keeps the
                        // raw text unless the cause below replaces it.
                        message = e.getMessage();
                    }
                }
                // 消息不是 JSON 时，再按网络异常类型提示
                if(throwable instanceof UnknownHostException){
                    message = "网络错误，请检查网络";
                }else if (throwable instanceof SocketTimeoutException) {
                    message = context.getString(R.string.network_is_busy);
                }else if (throwable instanceof UnknownHostException) {
                    message = "未知主机";
                } else if (throwable instanceof IOException) {
                    message = context.getString(R.string.network_is_busy);
                }

                break;
            // Code 1 and the default branch take the error field of a JSON message, or else the
            // raw message with the code appended. Example: a plain message timeout with code 300
            // gives timeout(300).
            case 1:
                try
                {
                    JSONObject json = new JSONObject(e.getMessage());
                    message = json.getString("error");
                } catch (JSONException e1)
                {
                    message = e.getMessage() + "(" + e.getCode() + ")";
                }
                break;
            default:
                try
                {
                    JSONObject json = new JSONObject(e.getMessage());
                    message = json.getString("error");
                } catch (JSONException e1)
                {
                    message = e.getMessage() + "(" + e.getCode() + ")";
                }
                break;
        }

        // The toast uses the final value of show, which the 211 branch may have switched on.
        if (show)
        {
            ToastUtils.show(context, message);
        }

        return message;
    }

    /**
     * Both paths run through the background cloud call and only log their outcome, so a failed
     * link or unlink is neither retried nor reported to the caller.
     */
    public static void saveInstallation()
    {
        AVUser avUser = AVUser.getCurrentUser();
        AVInstallation installation = AVInstallation.getCurrentInstallation();
        String id = installation.getInstallationId();
        LogUtils.d(TAG, "saveInstallation : " + id);
        if (avUser == null)
        {
            LogUtils.d(TAG, "saveInstallation : currentUser = null ");
            clearInstallationAndroid(id);
        } else
        {
            LogUtils.d(TAG, "saveInstallation : currentUser " + avUser.getObjectId());
            setInstallationAndroid(id, avUser);
        }
    }

    /**
     * Calls the setInstallationAndroid cloud function with the installation id under id and the
     * user object under userId.
     */
    public static void setInstallationAndroid(String id, AVUser avUser)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("userId", avUser);
        // The anonymous subclass fixes T to AVBaseInfo, which callFunctionInBackground reads by
        // reflection to know how to parse the reply.
        LeanCloudUtils.callFunctionInBackground("setInstallationAndroid", params, new FunctionCallback<AVBaseInfo>()
        {

            @Override
            public void done(AVBaseInfo avBaseInfo, AVException e)
            {
                // A reply whose success flag is false reaches the else branch with e possibly
                // null, because such a reply can arrive without an exception.
                if (avBaseInfo != null && avBaseInfo.isSuccess())
                {
                    LogUtils.d(TAG, "setInstallationAndroid success");
                } else
                {
                    LogUtils.d(TAG, "setInstallationAndroid fail" + e);
                }
            }
        });
    }

    /**
     * Calls the clearInstallationAndroid cloud function, sending only the installation id.
     */
    public static void clearInstallationAndroid(String id)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        LeanCloudUtils.callFunctionInBackground("clearInstallationAndroid", params, new FunctionCallback<AVBaseInfo>()
        {

            @Override
            public void done(AVBaseInfo avBaseInfo, AVException e)
            {
                if (avBaseInfo != null && avBaseInfo.isSuccess())
                {
                    LogUtils.d(TAG, "clearInstallationAndroid success");
                } else
                {
                    LogUtils.d(TAG, "clearInstallationAndroid fail" + e);
                }
            }
        });
    }

    /**
     * Unlinks the current installation whether or not a user is logged in.
     */
    public static void deleteInstallation()
    {
        AVInstallation installation = AVInstallation.getCurrentInstallation();
        clearInstallationAndroid(installation.getInstallationId());
    }

    /**
     * Blocking variant: posts params to functions/name and returns the body parsed into type, or
     * throws. Errors travel from the callback to the caller through AVExceptionHolder and the
     * result through an AtomicReference, since the callback can neither return a value nor throw a
     * checked exception itself.
     */
    public static <T> T callFunction(final String name, Map<String, ?> params, final Type type)
            throws AVException
    {
        final String jsonString = AVUtils.restfulServerData(params);
        LogUtils.d(TAG, "name = " + name + ", params " + jsonString);
        final AtomicReference<T> result = new AtomicReference<>();
        // The holder and the result are read right after postObject returns, so this relies on the
        // true flag making the callback run before postObject returns.
        PaasClient.cloudInstance().postObject("functions/" + name, jsonString, true, new GenericObjectCallback()
        {
            @Override
            public void onSuccess(String content, AVException e) {
                LogUtils.d(TAG, name + "  content = " + content);
                LogUtils.d(TAG, name + "  AVException = " + e);
                try {
                    T handledEntity = JsonUtils.fromJson(content, type);
                    result.set(handledEntity);
                } catch (Exception ex) {//统一解析抛出异常，按照自定义错误提示
                    LogUtils.d(TAG, ex.toString(), ex);
                    AVExceptionHolder.add(new AVException(107, "JSON解析失败"));
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                LogUtils.d(TAG, name + "  content = " + content);
                LogUtils.d(TAG, name + "  AVException = " + error);
                // AVErrorUtils combines the error and the response body into one AVException.
                AVExceptionHolder.add(AVErrorUtils.createException(error, content));
            }
        });
        // A held exception takes precedence over any parsed result.
        if (AVExceptionHolder.exists())
        {
            throw AVExceptionHolder.remove();
        }
        return (T) result.get();
    }

    /**
     * Non-blocking variant: T is not passed in but read from the callback's class. The callback
     * must therefore be a subclass that fixes its type argument, such as an anonymous new
     * FunctionCallback<AVBaseInfo>(){...}; a callback whose superclass is not parameterized makes
     * the cast to ParameterizedType fail.
     */
    public static <T> void callFunctionInBackground(final String name, Map<String, ?> params,
                                                    final FunctionCallback<T> callback) {
        String jsonString = AVUtils.restfulServerData(params);
        LogUtils.d(TAG, "name = " + name + ", params " + jsonString);
        // Passes false where callFunction passes true; the outcome reaches the caller only through
        // callback.
        PaasClient.cloudInstance().postObject("functions/" + name, jsonString, false, new GenericObjectCallback() {
            @Override
            public void onSuccess (String content, AVException e) {
                LogUtils.d(TAG, name + "  content = " + content);
                LogUtils.d(TAG, name + "  AVException = " + e);
                if (callback != null) {
                    Type superType = callback.getClass().getGenericSuperclass();
                    Type[] typeArguments = ((ParameterizedType) superType).getActualTypeArguments();
                    LogUtils.d(TAG, "type = " + typeArguments[0]);
                    T result = null;
                    try {
                        // A successful parse is delivered with the exception that PaasClient
                        // passed in; a parse failure is delivered as code 107 with a null result.
                        result = JsonUtils.fromJson(content, typeArguments[0]);
                        callback.internalDone(result, e);
                    } catch (Exception ex) {//统一解析抛出异常，按照自定义错误提示
                        ex.printStackTrace();
                        callback.internalDone(result, new AVException(107, "JSON解析失败"));
                    }
                    LogUtils.d(TAG, "type = " + result);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(TAG, name + "  content = " + content);
                LogUtils.d(TAG, name + "  Throwable = " + error);
                // With a null callback, both success and failure are silent apart from the logs.
                if (callback != null) {
                    //当服务器错误、getContent!=null,由于服务器存在业务自定义错误
                    //解析json表示返回体
                    if (!TextUtils.isEmpty(content)) {
                        Type superType = callback.getClass().getGenericSuperclass();
                        Type[] typeArguments = ((ParameterizedType) superType).getActualTypeArguments();
                        LogUtils.d(TAG, "type = " + typeArguments[0]);
                        try {
                            T result = JsonUtils.fromJson(content, typeArguments[0]);
                            callback.internalDone(result, AVErrorUtils.createException(error, content));
                        } catch (Exception ex) {//统一解析抛出异常，按照自定义错误提示
                            ex.printStackTrace();
                            // If the error body does not parse as T, the original HTTP error is
                            // replaced by code 107.
                            callback.internalDone(null, new AVException(107, "JSON解析失败"));
                        }
                    } else {
                        callback.internalDone(null, AVErrorUtils.createException(error, content));
                    }
                }

            }
        });
    }

    /**
     * An exception takes precedence and is toasted through the full code mapping; otherwise the
     * server-reported message is toasted. With both null, nothing is shown and an empty string is
     * returned.
     */
    public static String showToast(Context context, AVBaseInfo baseInfo, AVException e)
    {
        String result = "";
        if (e != null)
        {
            result = showToast(context, e, true, false);
        } else if (baseInfo != null)
        {
            ToastUtils.show(context, baseInfo.getErrorMessage());
            result = baseInfo.getErrorMessage();
        }
        return result;
    }

    /**
     * Makes the same choice without a toast, though codes 206 and 211 can still trigger a re-login
     * and 211 can still show a toast.
     */
    public static String getErrorMessage(Context context, AVBaseInfo baseInfo, AVException e)
    {
        String result = "";
        if (e != null)
        {
            result = showToast(context, e, false, false);
        } else if (baseInfo != null)
        {
            result = baseInfo.getErrorMessage();
        }
        return result;
    }


    /**
     * 判断是否是网络错误
     */
    public static boolean isNetworkError(Throwable e) {
        // A null throwable is not counted as a network error.
        boolean result = false;
        if (e != null) {
            Throwable throwable = e;
            // For an AVException the cause is tested instead of the exception itself, so an
            // AVException without a cause gives false. Example: an AVException wrapping a
            // SocketTimeoutException gives true.
            if (e instanceof AVException) {//先使用自定义错误
            	throwable = e.getCause();
            }
            if(throwable instanceof UnknownHostException){
            	result = true;
            }else if (throwable instanceof SocketTimeoutException) {
            	result = true;
            }else if (throwable instanceof UnknownHostException) {
            	result = true;
            } else if (throwable instanceof IOException) {
            	// Any other IOException, such as a refused connection, also counts as a network
            	// error.
            	result = true;
            }
        }
        return result;
    }
}
