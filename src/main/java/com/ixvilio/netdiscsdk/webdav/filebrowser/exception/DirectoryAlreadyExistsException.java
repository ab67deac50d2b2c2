/*
 * Signals that the target already exists: an existing folder on MKCOL, or any existing copy, move
 * or rename target.
 */
package com.ixvilio.netdiscsdk.webdav.filebrowser.exception;

/**
 * Checked exception raised by a FileExplorer operation.
 */
public class DirectoryAlreadyExistsException extends Exception {

    public DirectoryAlreadyExistsException(String message) {
        super(message);
    }

    public DirectoryAlreadyExistsException(String message, Throwable cause) {
        super(message, cause);
    }
}
