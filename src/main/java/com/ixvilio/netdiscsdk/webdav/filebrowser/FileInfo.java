/*
 * Read-only view of one listed entry: its kind, existence, size, permissions, name parts,
 * location, timestamps and a play URL.
 */
package com.ixvilio.netdiscsdk.webdav.filebrowser;

import java.util.Calendar;

public interface FileInfo {
    boolean isDir();

    boolean isFile();

    boolean exists();

    Calendar lastModified();

    long size();

    String getName();

    boolean canWrite();

    boolean canRead();

    String suffix();

    FileCategory category();

    String getUri();

    String getPath();

    String getParent();

    String getPlayUrl();

    Calendar createTime();
}
