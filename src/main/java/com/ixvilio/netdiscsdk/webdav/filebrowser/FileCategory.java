package com.ixvilio.netdiscsdk.webdav.filebrowser;

/**
 * 文件类别, worked out from the file name's suffix.
 */
public enum FileCategory {
    VIDEO,
    AUDIO,
    PICTURE,
    DOCUMENT,
    OTHER
}
