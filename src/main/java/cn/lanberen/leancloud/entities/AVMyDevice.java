/*
 * Models a stored device-binding record. Some properties live in the backing object under the key
 * constants and are saved with it. Others (owner flag, kind number, owner phone, share settings)
 * are plain fields that this class does not put into that store. As a result, the two setIsOwner
 * overloads, and isOwner versus getIsOwner, read and write different places. The share getters
 * turn an ordered list of permission maps into booleans that default to true. The safe-password
 * methods go through the device info stored under DEVICE_ID, with a preferences fallback when it
 * has none.
 */
package cn.lanberen.leancloud.entities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import cn.lanberen.lib.utils.PreferenceUtils;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.List;
import java.util.Map;

@SuppressLint("ParcelCreator")
@AVClassName(value = "MyDevice")
public class AVMyDevice extends AVObject {
	
	public final static String USER_ID = "userId";
	public final static String DEVICE_ID = "deviceId";
	public final static String DEVICE_NUM = "deviceNum";
	public final static String IS_OWNER = "isOwner";
	private final static String REF_DEVICES = "refDevices";
	private final static String BIND_TIME = "bindTime";
	private final static String FINGERS = "fingers";
	
	private String ownerMobile;
	private boolean isOwner;
	private int deviceKindNum;
	private List<Map<String,Integer>> shareConfig;
	private AVDeviceInfo deviceId;
	private String deviceNum;
	
	public List<Map<String, Integer>> getShareConfig() {
		return shareConfig;
	}


	public void setShareConfig(List<Map<String, Integer>> shareConfig) {
		this.shareConfig = shareConfig;
	}

	/**
	 * Returns only the local field, which setDeviceNum fills; a value loaded into the backing
	 * object under DEVICE_NUM is not read here.
	 */
	public String getDeviceNum() {
		return deviceNum;
	}

	public int getDeviceKindNum() {
		return deviceKindNum;
	}

	public AVDeviceInfo getDeviceInfo() {
		return (AVDeviceInfo) get(DEVICE_ID);
	}

	public Object getAVUser() {
		return get(USER_ID);
	}
	public void setAVUser(AVUser avUser) {
		put(USER_ID, avUser);
	}

	@SuppressWarnings("unchecked")
	public List<AVDeviceInfo> getRefDevices() {
		return getList(REF_DEVICES, AVDeviceInfo.class);
	}
	
	/**
	 * Sets only the local flag read by isOwner; the Boolean overload below writes IS_OWNER into
	 * the backing object instead, so a call with a primitive boolean does not change getIsOwner.
	 */
	public void setIsOwner (boolean isOwner) {
		this.isOwner = isOwner;
	}
	
	public boolean isOwner() {
		return isOwner;
	}

	public void setDeviceKindNum(int deviceKindNum) {
		this.deviceKindNum = deviceKindNum;
	}

	public String getOwnerMobile() {
		// When no phone was set, the current custom user's number is returned without being
		// stored; if that user is also missing, the empty field is returned as is.
		if(TextUtils.isEmpty(ownerMobile)){
			AVCustomUser customUser = AVCustomUser.getCustomUser();
			if(null != customUser){
				return customUser.getMobilePhoneNumber();
			}
		}
		return ownerMobile;
	}


	public void setOwnerMobile(String ownerMobile) {
		this.ownerMobile = ownerMobile;
	}

	public void setRefDevices(List<AVDeviceInfo> refDevices) {
		put(REF_DEVICES, refDevices);
	}

	/**
	 * The value is kept both in a local field and under DEVICE_ID. getSafePassword and
	 * setSafePassword read the value stored under DEVICE_ID.
	 */
	public void setDeviceInfo(AVDeviceInfo deviceInfo) {
		this.deviceId = deviceInfo;
		put(DEVICE_ID, deviceInfo);
	}

	public void setDeviceNum(String deviceNum) {
		this.deviceNum = deviceNum;
		put(DEVICE_NUM, deviceNum);
	}

	public void setIsOwner(Boolean isOwner) {
		put(IS_OWNER, isOwner);
	}
	
	public Boolean getIsOwner() {
		return getBoolean(IS_OWNER);
	}

	public Object getFingers() {
		return get(FINGERS);
	}

	public void putFingers(Object fingers) {
		put(FINGERS, fingers);
	}
	/**
	 * 是否有远程开锁权限，默认有
	 */
	public boolean getSharePowerWithLock() {
		// Index 0 of shareConfig holds the lock map. Example: [{lock=0}] gives false, [{lock=1}]
		// gives true, and a null or empty list or a null first map gives true.
		return shareConfig != null && shareConfig.size() > 0 && shareConfig.get(0) != null ? (shareConfig.get(0).get("lock") == 1 ? true : false) : true;
	}

	/**
	 * 是否有查看摄像机权限，默认有
	 */
	public boolean getSharePowerWithCamera() {
		// Same scheme at index 1 with key camera; a list of only one map leaves this at its
		// default of true.
		return shareConfig != null && shareConfig.size() > 1 && shareConfig.get(1) != null ? (shareConfig.get(1).get("camera") == 1 ? true : false) : true;
	}

	/**
	 * 是否有管理指纹权限，默认有
	 */	
	public boolean getSharePowerWithFinger() {
		// Same scheme at index 2 with key finger; the list needs at least three entries before
		// this value is read at all.
		return shareConfig != null && shareConfig.size() > 2 && shareConfig.get(2) != null ? (shareConfig.get(2).get("finger") == 1 ? true : false) : true;
	}

	/**
	 * 获取安全密码
	 */
	public String getSafePassword(Context context) {
		// Requires device info under DEVICE_ID. An empty password on it falls back to the settings
		// preference keyed safe_password_ plus the device id, and then to an empty string.
		String password = getDeviceInfo().getSafePassword();
		if (TextUtils.isEmpty(password)) {
			password = PreferenceUtils.getString(context, "settings", "safe_password_" + getDeviceInfo().getDeviceId(), "");
		}

		return password;
	}

	/**
	 * 设置安全密码
	 */
	public void setSafePassword(String safePassword) {
		// Changes only the device info object; the preference that getSafePassword reads as a
		// fallback is left untouched.
		getDeviceInfo().setSafePassword(safePassword);
	}

	/**
	 * 是否推送开关
	 */
	public void setIsPush(boolean isPush) {
		put("isPush", isPush);
	}

	/**
	 * 推送开关状态
	 */
	public boolean isPush() {
		return getBoolean("isPush");
	}
}
