package com.ixvilio.netdiscsdk.webdav.filebrowser.impl.local;

import java.io.File;

/**
 * 本地文件路径: a directory on this device and a file name in it.
 */
public class LocalPath {

    private final String mDir;
    private final String mName;

    public LocalPath(String dir, String name) {
        mDir = dir;
        mName = name;
    }

    public String getFullPath() {
        return new File(mDir, mName).getPath();
    }
}
