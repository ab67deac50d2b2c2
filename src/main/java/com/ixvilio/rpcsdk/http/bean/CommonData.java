/*
 * Gateway reply with a status and a result string, filled by Gson.
 */
package com.ixvilio.rpcsdk.http.bean;

public class CommonData {

    private String status;
    private String result;

    public String getStatus() {
        return status;
    }

    public String getResult() {
        return result;
    }
}
