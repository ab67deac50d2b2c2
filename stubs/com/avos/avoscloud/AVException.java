/*
 * Replacement of the LeanCloud SDK class, written for this project (stubs/): an error with a
 * LeanCloud error code (0 for transport failures, whose cause is the IOException).
 */
package com.avos.avoscloud;

public class AVException extends Exception {
    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    AVException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
