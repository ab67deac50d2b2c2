/*
 * Maps the Fingerprint LeanCloud class: a record that links a user, a fingerprint number and a
 * nickname to a lock, plus a flag for alert messages. The user and the lock are stored as object
 * references, and deviceId sits beside them as a plain string. The checked flag is kept only in
 * memory and is never put into the record.
 */
package cn.lanberen.leancloud.entities;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

/**
 * 添加管理员的model
 */

@AVClassName("Fingerprint")
public class AVFingerprintInfo extends AVObject {
    public static final String ALERT_MSG = "alertMsg";
    public static final String USER_ID = "userId";
    public static final String FINGERPRINT_NUM = "fingerprintNum";
    public static final String NICK_NAME = "nickName";
    public static final String DEVICE_ID = "deviceId";
    public static final String LOCK_ID = "lockId";

    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isAlertMsg() {
        return getBoolean(ALERT_MSG);
    }

    public void setAlertMsg(boolean alertMsg) {
        put(ALERT_MSG, alertMsg);
    }

    public AVUser getAVUser() {
        // Casts the userId value, so the field must hold an AVUser object and not an id string.
        return (AVUser) get(USER_ID);
    }

    public void setAVUser(AVUser user) {
        put(USER_ID, user);
    }

    /**
     * The fingerprint number is stored and returned as a string.
     */
    public String getFingerprintNum() {
        return getString(FINGERPRINT_NUM);
    }

    public void setFingerprintNum(String num) {
        put(FINGERPRINT_NUM, num);
    }

    public String getNickName() {
        return getString(NICK_NAME);
    }

    public void setNickName(String nickName) {
        put(NICK_NAME, nickName);
    }

    public void setDeviceId(String deviceId) {
        put(DEVICE_ID, deviceId);
    }

    public String getDeviceId() {
        return getString(DEVICE_ID);
    }

    public void setAVDeviceInfo(AVDeviceInfo info) {
        // Stores the whole AVDeviceInfo under lockId, while setDeviceId stores only an id string
        // under deviceId.
        put(LOCK_ID, info);
    }

    public AVDeviceInfo getAVDeviceInfo() {
        return (AVDeviceInfo) get(LOCK_ID);
    }
}
