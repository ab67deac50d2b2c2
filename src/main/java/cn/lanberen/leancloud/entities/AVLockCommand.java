/*
 * Maps the LockCommand LeanCloud class: a command record for a target device and issuing user. It
 * holds an integer control type, a string of control data, a hasRun flag and an installation id.
 * The integer constants are the values written to ctlType.
 */
package cn.lanberen.leancloud.entities;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

/**
 * lock command
 */
@AVClassName("LockCommand")
public class AVLockCommand extends AVObject {
    /**
     * These codes are stored as plain ints in ctlType; for example, REMOTE_UNLOCK is stored as 6
     * and UPGRADE as 12.
     */
    public static final int APP_ONLINE = 0x01;
    public static final int APP_OFFLINE = 0x02;
    public static final int REMOTE_ALARM = 0x03;
    public static final int CANCEL_ALARM = 0x04;
    public static final int INTRUSION_PROTECTION = 0x05;
    public static final int REMOTE_UNLOCK = 0x06;
    public static final int REMOTE_LOCK = 0x07;
    public static final int MOTION_DETECTION = 0x08;
    public static final int PASSWORD_CONFIG = 0x09;
    public static final int LOCK_RELATION = 0x0A;
    public static final int UPGRADE = 0x0C;
    public static final String DEVICE_ID = "deviceId";
    public static final String USER_ID = "userId";
    public static final String CTL_TYPE = "ctlType";
    public static final String HAS_RUN = "hasRun";
    /**
     * The control data is kept as a single string; its layout is set by whoever writes it.
     */
    private static final String CTL_DATA = "ctlData";

    public void setCtlData(String ctlData) {
        put(CTL_DATA, ctlData);
    }

    public String getCtlData() {
        return getString(CTL_DATA);
    }

    public void setDeviceId(String deviceId) {
        put(DEVICE_ID, deviceId);
    }

    public String getDeviceId() {
        return getString(DEVICE_ID);
    }

    public void setCtlType(int ctlType) {
        put(CTL_TYPE, ctlType);
    }

    public int getCtlType() {
        return getInt(CTL_TYPE);
    }

    public void setAVUser(AVUser user) {
        put(USER_ID, user);
    }

    public AVUser getAVUser() {
        // Casts userId, so the field must hold an AVUser object.
        return (AVUser) get(USER_ID);
    }
    public void setHasRun(boolean hasRun) {
        put(HAS_RUN, hasRun);
    }
    public boolean hasRun() {
        return getBoolean(HAS_RUN);
    }

    /**
     * Written under the key "installationId", which has no named constant and no matching getter.
     */
    public void setInstallation(String id) {
        put("installationId", id);
    }
}
