package com.ixvilio.netdiscsdk.webdav.filebrowser.exception;

/**
 * Checked exception raised by a FileExplorer operation.
 */
public class FileAlreadyExistsException extends Exception {

    public FileAlreadyExistsException(String message) {
        super(message);
    }

    public FileAlreadyExistsException(String message, Throwable cause) {
        super(message, cause);
    }
}
