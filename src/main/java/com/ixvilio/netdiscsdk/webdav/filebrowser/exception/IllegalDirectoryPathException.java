/*
 * Signals that a path could not be confirmed as a folder: it isn't one, or the lookup failed
 * (wrapped as cause).
 */
package com.ixvilio.netdiscsdk.webdav.filebrowser.exception;

/**
 * Checked exception raised by a FileExplorer operation.
 */
public class IllegalDirectoryPathException extends Exception {

    public IllegalDirectoryPathException(String message) {
        super(message);
    }

    public IllegalDirectoryPathException(String message, Throwable cause) {
        super(message, cause);
    }
}
