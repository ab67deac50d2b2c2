package com.ixvilio.netdiscsdk.webdav.filebrowser.exception;

/**
 * Checked exception raised by a FileExplorer operation.
 */
public class NoSuchFileException extends Exception {

    public NoSuchFileException(String message) {
        super(message);
    }

    public NoSuchFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
