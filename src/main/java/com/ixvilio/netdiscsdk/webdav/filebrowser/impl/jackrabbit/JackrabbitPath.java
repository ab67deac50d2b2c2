/*
 * Holds a WebDAV host's address and credentials, normalizing the path so the URL always ends in
 * "/".
 */
package com.ixvilio.netdiscsdk.webdav.filebrowser.impl.jackrabbit;

/**
 * WebDAV主机信息类: host (may carry ":port"), a path on it, user and password.
 */
public class JackrabbitPath {

    private final String mDomain;
    private final String mPath;
    private final String mUser;
    private final String mPassword;

    public JackrabbitPath(String domain, String path, String user, String password) {
        mDomain = domain;
        // "dav" becomes "/dav/" and "" becomes "/"; the explorer's root checks depend on the final
        // "/".
        String p = path.startsWith("/") ? path : "/" + path;
        mPath = p.endsWith("/") ? p : p + "/";
        mUser = user;
        mPassword = password;
    }

    public String getDomain() {
        return mDomain;
    }

    public String getPath() {
        return mPath;
    }

    /** 返回主机完整url, ending in "/" */
    public String getUrl() {
        return "http://" + mDomain + mPath;
    }

    public String getUser() {
        return mUser;
    }

    public String getPassword() {
        return mPassword;
    }
}
