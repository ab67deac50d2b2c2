/*
 * Maps the DeviceInfo LeanCloud class as typed getters and setters over named fields of a device
 * record. Several settings live inside the single detailInfo JSON field: detection interval,
 * intrusion protection, lock status, owner mobile and per-user safe passwords. Their setters fetch
 * that object, change one key and put the whole object back. Their getters return a default when
 * the object or the key is absent. The myDevice link is held only in a Java field.
 */
package cn.lanberen.leancloud.entities;

import android.text.TextUtils;

import cn.lanberen.lib.utils.JsonUtils;
import cn.lanberen.lib.utils.LogUtils;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device Info (lock, camera, sensor, alerter ...)
 */
@AVClassName("DeviceInfo")
public class AVDeviceInfo extends AVObject {

    public static final String USER_ID = "userId";
    public static final String DEVICE_ID = "deviceId";
    public static final String DEVICE_KIND = "deviceKind";
    private static final String NICK_NAME = "nickName";
    private static final String VERSION_CODE = "versionCode";
    private static final String MAC_ADDRESS = "macAddress";
    private static final String DEVICE_VENTURE = "deviceVenture";
    private static final String DEVICE_MODEL = "deviceModel";
    public static final String DEVICE_KIND_NUM = "deviceKindNum";
    /**
     * INTRUSION_PROTECTION and DETECTION_INTERVAL are keys inside detailInfo, not top-level fields
     * of the record.
     */
    public static final String INTRUSION_PROTECTION = "intrusionProtection";
    public static final String DETECTION_INTERVAL = "detectionInterval";
    public static final String DEVICE_NUM = "deviceNum";
    public static final String IS_ONLINE = "isOnline";
    private static final String WIFI_NAME = "wifiName";
    private static final String WIFI_RSSI = "wifiRssi";
    private static final String VERSION_NAME = "versionName";
    private static final String DETAIL_INFO = "detailInfo";
    private static final String DEVICE_NAME = "deviceName";
    private static final String CLIENT_PORT = "clientPort";
    private static final String CLIENT_IP = "clientIp";

    /**
     * Lives only in memory; put is never called with it, so it is not part of the stored record.
     */
    private AVMyDevice myDevice;

    public void setNickName(String nickName) {
        put(NICK_NAME, nickName);
    }

    public String getNickName() {
        return getString(NICK_NAME);
    }

    public String getDeviceId() {
        return getString(DEVICE_ID);
    }

    public void setDeviceId(String deviceId) {
        put(DEVICE_ID, deviceId);
    }

    public AVDeviceKind getDeviceKind() {
        // Casts the stored value, so anything that is not an AVDeviceKind causes a
        // ClassCastException, while null passes through as null.
        return (AVDeviceKind) get(DEVICE_KIND);
    }

    public void setDeviceKind(AVDeviceKind deviceKind) {
        put(DEVICE_KIND, deviceKind);
    }

    public String getDeviceName() {
        return getString(DEVICE_NAME);
    }

    public void setDeviceName(String deviceName) {
        put(DEVICE_NAME, deviceName);
    }

    public int getClientPort() {
        return getInt(CLIENT_PORT);
    }

    public void setClientPort(int port) {
        put(CLIENT_PORT, port);
    }

    public String getClientIp() {
        return getString(CLIENT_IP);
    }

    public void setClientIp(String ip) {
        put(CLIENT_IP, ip);
    }

    public void setDeviceKindNum(int num) {
        put(DEVICE_KIND_NUM, num);
    }

    public int getDeviceKindNum() {
        return getInt(DEVICE_KIND_NUM);
    }

    public void setDeviceModel(String name) {
        put(DEVICE_MODEL, name);
    }

    public String getDeviceModel() {
        return getString(DEVICE_MODEL);
    }

    public String getWifiName() {
        return getString(WIFI_NAME);
    }

    /**
     * Signal strength is stored and returned as a string, not as a number.
     */
    public String getWifiStrength() {
        return getString(WIFI_RSSI);
    }

    public String getMacAddress() {
        return getString(MAC_ADDRESS);
    }

    public String getDeviceVenture() {
        return getString(DEVICE_VENTURE);
    }

    public void setDeviceVenture(String venture) {
        put(DEVICE_VENTURE, venture);
    }
    public void setWifiName(String wifi) {
        put(WIFI_NAME, wifi);
    }

    public boolean isOnline() {
        return getBoolean(IS_ONLINE);
    }


    /**
     * Returns false when detailInfo is missing, has no lockStatus key, or holds a value that
     * cannot be read as a boolean.
     */
    public boolean getLockStatus() {
        boolean result = false;
        try {
            JSONObject object = getDetailInfo();
            if (object != null && object.has("lockStatus")) {
                result = object.getBoolean("lockStatus");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the field directly when it is already a JSONObject, converts any other non-null
     * value with JsonUtils, and returns null when the field is unset. The setters below always put
     * the edited object back through setDetailInfo.
     */
    public JSONObject getDetailInfo() {
        Object object = get(DETAIL_INFO);
        if (object instanceof JSONObject) {
            return (JSONObject) object;
        } else if (object != null) {
            return JsonUtils.toJSONObject(object);
        }
        return null;
    }

    public void setDetailInfo(Object detailInfo) {
        put(DETAIL_INFO, detailInfo);
    }

    /**
     * Defaults to 0 when the field or key is absent or cannot be read as an int.
     */
    public int getDetectionInterval() {
        JSONObject detailInfo = getDetailInfo();
        int result = 0;
        if (detailInfo != null && detailInfo.has(DETECTION_INTERVAL)) {
            try {
                result = detailInfo.getInt(DETECTION_INTERVAL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Creates detailInfo when it is absent. For example, setDetectionInterval(30) on a new record
     * stores {"detectionInterval":30}, and other existing keys are kept.
     */
    public void setDetectionInterval(int detectionInterval) {
        JSONObject jsonObject = getDetailInfo();
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put(DETECTION_INTERVAL, detectionInterval);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Writes the object back with put in every case, so the field holds the edited object
        // whichever way getDetailInfo produced it.
        setDetailInfo(jsonObject);
    }

    /**
     * Follows the same read, change and put-back steps as setDetectionInterval, but for the
     * intrusionProtection key.
     */
    public void setIntrusionProtection(boolean isOpen) {
        JSONObject jsonObject = getDetailInfo();
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put(INTRUSION_PROTECTION, isOpen);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setDetailInfo(jsonObject);
    }

    public boolean isIntrusionProtection() {
        JSONObject detailInfo = getDetailInfo();
        boolean result = false;
        if (detailInfo != null && detailInfo.has(INTRUSION_PROTECTION)) {
            try {
                result = detailInfo.getBoolean(INTRUSION_PROTECTION);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void setMyDevice(AVMyDevice myDevice) {
        this.myDevice = myDevice;
    }

    public AVMyDevice getMyDevice() {
        return myDevice;
    }

    public void setIsOnline(boolean isOnline) {
        put(IS_ONLINE, isOnline);
    }

    public void setWifiStrength(String rssi) {
        put(WIFI_RSSI, rssi);
    }

    public void setMacAddress(String macAddress) {
        put(MAC_ADDRESS, macAddress);
    }

    public String getVersionName() {
        return getString(VERSION_NAME);
    }
    /**
     * Prefers ownerMobile from detailInfo and otherwise uses the logged-in user's number.
     */
    public String getOwnerMobile() {
        JSONObject detailInfo = getDetailInfo();
        LogUtils.d("xiaode", "json has ownerMobile " + (detailInfo != null && detailInfo.has("ownerMobile")));
        if (detailInfo != null && detailInfo.has("ownerMobile")) {
            try {
               return detailInfo.getString("ownerMobile");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This fallback needs a current user, because getCurrentUser() is dereferenced without a
        // check.
        return AVUser.getCurrentUser().getMobilePhoneNumber();
    }

    /**
     * versionCode is stored as text. Missing, empty or non-numeric values give 0; for example,
     * "12" gives 12 and "1.2" gives 0.
     */
    public int getVersionCode() {
        String version = getString(VERSION_CODE);
        if (!TextUtils.isEmpty(version)) {
            try {
                return Integer.parseInt(version);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Counts as Bluetooth only when the id starts with lowercase "c2": "c2A0" matches, but "C2A0"
     * and an empty id do not.
     */
    public boolean isBluetoothDevice() {
        String deviceId = getDeviceId();
        return !TextUtils.isEmpty(deviceId) && deviceId.startsWith("c2");
    }

    /**
     * Safe passwords are kept in detailInfo under each user's objectId, so one device can hold a
     * different password per user. Returns an empty string when there is no current user or no
     * entry for that user.
     */
    public String getSafePassword() {
        AVUser avUser = AVUser.getCurrentUser();
        String password = avUser == null ? "" : "";
        JSONObject jsonObject = getDetailInfo();
        if (avUser != null && jsonObject != null && jsonObject.has(avUser.getObjectId())) {
            try {
                password = jsonObject.getString(avUser.getObjectId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return password;
    }

    /**
     * Does nothing when no user is logged in. Otherwise it adds or replaces only this user's entry
     * and leaves other users' entries in detailInfo as they were.
     */
    public void setSafePassword(String password) {
        AVUser avUser = AVUser.getCurrentUser();
        if (avUser != null) {
            JSONObject jsonObject = getDetailInfo();
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            try {
                jsonObject.put(avUser.getObjectId(), password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setDetailInfo(jsonObject);
        }
    }
}
