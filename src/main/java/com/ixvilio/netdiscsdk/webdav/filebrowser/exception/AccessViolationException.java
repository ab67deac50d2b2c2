package com.ixvilio.netdiscsdk.webdav.filebrowser.exception;

/**
 * Checked exception raised by a FileExplorer operation.
 */
public class AccessViolationException extends Exception {

    public AccessViolationException(String message) {
        super(message);
    }

    public AccessViolationException(String message, Throwable cause) {
        super(message, cause);
    }
}
