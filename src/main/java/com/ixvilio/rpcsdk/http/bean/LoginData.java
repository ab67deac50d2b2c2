/*
 * Login reply: a numeric return code, its description, the session ID and a server address, read
 * only through getters. toString prints all four fields.
 */
package com.ixvilio.rpcsdk.http.bean;

public class LoginData {

    private int ret;
    private String description;
    private String session_id;
    private String ip;

    public int getRet() {
        return ret;
    }

    public String getDescription() {
        return description;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getIp() {
        return ip;
    }

    @Override
    public String toString() {
        return "LoginData{ret=" + ret + ", description=" + description + ", session_id=" + session_id
                + ", ip=" + ip + "}";
    }
}
