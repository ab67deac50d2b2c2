/*
 * Builds a GateUser cloud record for a mobile identification, filling its start time, end time,
 * device fields and the signed-in user's mobile when the object is constructed.
 */
package cn.lanberen.smartcommunity.entities;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.Date;

@AVClassName("GateUser")
public class AVGateUser extends AVObject {
    public static final String MOBILE_IDENTIFICATION = "mobileIdentification";

    public AVGateUser() {
    }

    /**
     * @param mobileIdentification 手机标识
     */
    public AVGateUser(String mobileIdentification) {
        try {
            put(MOBILE_IDENTIFICATION, mobileIdentification);
            put("startTime", new Date());
            put("deviceInfo", AVObject.createWithoutData(AVGateInfo.class, "5731cef41ea4930064fb8121"));
            put("deviceId", "GTS0001");
            // The 30L forces long arithmetic: 30 days is 2,592,000,000 ms, above Integer.MAX_VALUE
            // of 2,147,483,647, so int arithmetic would wrap around.
            put("endTime", new Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000));
            AVUser user = AVUser.getCurrentUser();
            // The mobile field is set only when a current user exists; otherwise the record has no
            // mobile.
            if (user != null) {
                put("mobile", user.getMobilePhoneNumber());
            }
        } catch (AVException e) {
            e.printStackTrace();
        }
    }
}
