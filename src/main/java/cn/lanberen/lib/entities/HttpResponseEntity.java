/*
 * Holds the outcome of an HTTP request: a result payload, an integer status code and up to three
 * server error texts. Callers set the code from a caught exception through setErrorCode(Throwable)
 * and test it with isSuccess. getErrorMessage(Context) turns the code into display text, using a
 * fixed Chinese message for the negative codes and otherwise the first non-empty server text.
 */
package cn.lanberen.lib.entities;

import android.content.Context;
import android.text.TextUtils;

import cn.lanberen.lib.utils.LogUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class HttpResponseEntity<T> {
    /**
     * Negative codes mark failures on the client side. SUCCESS is zero.
     */
    public static final int UNKNOWN_HOST_EXCEPTION = -1;
    public static final int MALFORMED_URL_EXCEPTION = -2;
    public static final int SOCKET_TIME_OUT_EXCEPTION = -3;
    public static final int IO_EXCEPTION = -4;
    public static final int EXCEPTION = -5;
    public static final int JSON_PARSE_EXCEPTION = -6;

    public static final int SUCCESS = 0;
    /**
     * 错误信息
     */
    private String error;
    /**
     * 有的服务器返回message
     */
    private String message;
    /**
     * 有的服务器返回msg
     */
    private String msg;

    /**
     * 错误码 success = 0; unknownHostException 未知的主机地址 当捕获UnknownHostException 则状态码为-1
     * malformedURL 地址格式错误 当捕获MalformedURLException 则状态码为-2
     * socketTimeOutException 请求超时 当捕获SocketTimeoutException 则状态码为-3
     * ioException SocketTimeoutException的父类 则状态码为-4
     * exception 捕获全部Exception 则状态码为-5
     */
    private int code;

    /**
     * 返回的数据
     */
    private T result;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public int getErrorCode() {
        return code;
    }

    public void setErrorCode(int errorCode) {
        this.code = errorCode;
    }

    public String getErrorMessage() {
        return error;
    }

    public void setErrorMessage(String errorMessage) {
        this.error = errorMessage;
    }

    /**
     * 当前状态码code 是否为成功
     */
    public boolean isSuccess() {
        // A freshly created entity has code 0, so it counts as a success until an error code is
        // set.
        return this.code == SUCCESS;
    }


    /**
     * 当前状态码code 是否与参数相同
     *
     * @return true:相同  false:不同
     */
    public boolean isSuccess(int code) {
        // Lets a caller test against a success code other than zero.
        return this.code == code;
    }

    @Override
    public String toString() {
        // Field values appear only when LogUtils.DEBUG is set. Otherwise the Object default of
        // class name and hash is returned.
        if (LogUtils.DEBUG) {
            return "HttpResponseEntity {" + "code=" + code + ", error='" + error + '\'' + ", result=" + result + '}';
        } else {
            return super.toString();
        }
    }

    /**
     * 获得错误信息
     *
     * @param context 上下文对象
     * @return 错误信息
     */
    public String getErrorMessage(Context context) {
        String result = "";
        if (code == UNKNOWN_HOST_EXCEPTION) {
            result = "未知的主机地址";
        } else if (code == MALFORMED_URL_EXCEPTION) {
            result = "请求地址格式错误";
        } else if (code == SOCKET_TIME_OUT_EXCEPTION) {
            result = "连接超时";
        } else if (code == JSON_PARSE_EXCEPTION) {
            result = "数据解析错误";
        } else if (code == IO_EXCEPTION) {
            result = "连接超时";
        } else if (code == EXCEPTION) {
            result = "未知错误";
        } else {
            // For any other code the server text is picked in the order error, message, msg. If
            // all three are null or empty, the result is the empty string.
            if (TextUtils.isEmpty(error)) {
                if (TextUtils.isEmpty(message)) {
                    if (TextUtils.isEmpty(msg)) {
                        result = "";
                    } else {
                        result = msg;
                    }
                } else {
                    result = message;
                }
            } else {
                result = error;
            }
        }
        return result;
    }

    public void setErrorCode(Throwable e) {
        // Order matters: UnknownHostException, MalformedURLException and SocketTimeoutException
        // are all IOException subclasses, so they must be tested before the IOException branch or
        // they would all become IO_EXCEPTION. A null or a non-Exception Throwable such as an Error
        // matches no branch and leaves the code unchanged. JSON_PARSE_EXCEPTION is never produced
        // here.
        if (e instanceof UnknownHostException) {
            setErrorCode(UNKNOWN_HOST_EXCEPTION);
        } else if (e instanceof MalformedURLException) {
            setErrorCode(MALFORMED_URL_EXCEPTION);
        } else if (e instanceof SocketTimeoutException) {
            setErrorCode(SOCKET_TIME_OUT_EXCEPTION);
        } else if (e instanceof IOException) {
            setErrorCode(IO_EXCEPTION);
        } else if (e instanceof Exception) {
            setErrorCode(EXCEPTION);
        }
    }
}
