/*
 * Holds a cloud function's reply: a numeric code, an error message and a typed result, where code
 * 0 means success.
 */
package cn.lanberen.leancloud.entities;

/**
 * 返回值结构
 */
public class AVBaseInfo<T> {
    // 成功的返回码
    public static final int SUCCESS = 0;
    private T result;
    // 返回码
    private int code;
    // 错误信息
    private String error;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    /**
     * Returns the raw code, which is also 0 on success despite the method's name.
     */
    public int getErrorCode() {
        return code;
    }

    public void setErrorCode(int code) {
        this.code = code;
    }

    public String getErrorMessage() {
        return error;
    }

    public void setErrorMessage(String error) {
        this.error = error;
    }

    public boolean isSuccess() {
        // A newly built instance has code 0, so it reports success until setErrorCode sets a
        // non-zero value.
        return (code == SUCCESS);
    }

    @Override
    public String toString() {
        return "AVBaseInfo{" +
                "code=" + code +
                ", error='" + error + '\'' +
                '}';
    }
}
