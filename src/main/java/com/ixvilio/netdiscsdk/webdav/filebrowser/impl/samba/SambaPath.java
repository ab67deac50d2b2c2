/*
 * Holds a Samba host, a path on it and the login, and turns them into the smb URL and the NTLM
 * credentials that SambaFileInfo.create takes. The path is stored with a leading separator so
 * getUrl can join host and path directly.
 */
package com.ixvilio.netdiscsdk.webdav.filebrowser.impl.samba;

import java.io.File;

import jcifs.smb.NtlmPasswordAuthentication;

/**
 * Samba主机信息类
 *  
 */

public class SambaPath {

    /** 缺省挂载目录 */
    public static String MOUNT_DIR = "home";

    // 主机域名
    private String mDomain;
    // 主机下的指定路径
    private String mPath;
    // 用户名
    private String mUser;
    // 密码
    private String mPassword;

    /** 空构造 */
    public SambaPath(){
        
    }
    
    /** 构造 */
    public SambaPath(String domain, String path, String user,
            String password) {
    	mDomain = domain;
        mPath = path.startsWith(File.separator) ? path : File.separator + path;
    	mUser = user;
    	mPassword = password;
    }

    /** 返回路径 */
    public String getPath()
    {
    	return mPath;
    }
    
    /** 返回主机完整url */
    public String getUrl() {
        return "smb://" + mDomain + mPath;
    }

    /** 返回smb验证信息 */
    public NtlmPasswordAuthentication getAuth() {
        // Builds a new object on each call, and the host string is passed as the NTLM domain.
        return new NtlmPasswordAuthentication(mDomain, mUser, mPassword);
    }
    
    public void setDomain(String domain)
    {
    	mDomain = domain;
    }
    
    public void setPath(String path)
    {
    	// As in the constructor, a leading separator is added when missing.
    	mPath = path.startsWith(File.separator) ? path : File.separator + path;
    }
    
    public void setUser(String user)
    {
    	mUser = user;
    }
    
    public void setPassword(String password)
    {
    	mPassword = password;
    }

}
