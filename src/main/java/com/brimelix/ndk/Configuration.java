/*
 * Gives an app one object for driving BeaconService and building access codes. The service is
 * started and stopped with explicit intents; unlock, auto-unlock and wake-up commands go out as
 * local broadcasts. Both unlock methods and enabling auto-unlock first require an enabled
 * Bluetooth adapter. Settings such as the auto-unlock flag, reminder flag, notification look and
 * user profile are kept in shared preferences. StartBrimeLix copies the notification values and
 * area code into the service's start extras, and QR code requests go to a single QRCodeData built
 * in the constructor.
 */
package com.brimelix.ndk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.brimelix.data.Encrypt;
import com.brimelix.data.QRCodeData;
import com.brimelix.service.BeaconService;
import com.brimelix.util.SharePreferenceUtils;

public class Configuration {

	private static final String TAG = Configuration.class.getSimpleName();
	
	private BluetoothManager mBluetoothManager;
	/**
	 * Stays null when the device has no Bluetooth manager, which makes VerifyBluetooth return
	 * false.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	private Context mContext = null;
	private QRCodeData mQRCodeData;
	public Configuration(Context context) {
		mContext = context;
		mQRCodeData = new QRCodeData(mContext);

		mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (mBluetoothManager != null) {
			mBluetoothAdapter = mBluetoothManager.getAdapter();
		}
	}
	/**
	 * START THE BLE-LOCK SERVICE
	 */
	public void StartBrimeLix(){
		Intent intent =new Intent(mContext,BeaconService.class);
		Bundle args = new Bundle();
		// Values from SetNotifyUI and setUserProfile reach the service only here, so they must be
		// stored before this call to apply to this start.
		args.putString("notify_action", SharePreferenceUtils.getString(mContext, "notify_action", null));
		args.putInt("notify_layout_id", SharePreferenceUtils.getInt(mContext, "notify_layout_id", 0));
		args.putInt("notify_small_icon_id", SharePreferenceUtils.getInt(mContext, "notify_small_icon_id", 0));
		// The IMEI hash can be null on a device without a usable IMEI; it is put in the extras
		// either way.
		args.putString("imei_hash", GetMobileUniqueCode());
		args.putString("areacode", SharePreferenceUtils.getString(mContext, "areacode", "0000"));
		intent.putExtras(args);
		mContext.startService(intent);
	}
	
	/**
	 * STOP THE BLE-LOCK SERVICE
	 */
	public void StopBrimeLix(){
		Intent intent = new Intent(mContext,BeaconService.class);
		mContext.stopService(intent);
	}
	
	public String aesDecString(String enc) {
		return JNINative.AesDecString(enc);
	}
	public String aesEncString(String str) {
		return JNINative.AesString(str);
	}

	/**
	 * GET THIS MOBILE'S UNIQUE CODE verification for PC and MOBILE.
	 * @return mobileUniqueCode
	 */
	public String GetMobileUniqueCode() {
		return Encrypt.getDeviceId(mContext);
	}

	/**
	 * Send a broadcast of "UNLOCK", Service will receive this broadcast.
	 * @return whether the bluetooth is valid.
	 */
	public boolean UnLock() {
		// Returns false without broadcasting when Bluetooth is absent or off. True means the
		// broadcast was sent, not that anything unlocked.
		boolean returnVal = false;
		if (VerifyBluetooth()) {
			broadcastUpdate(BeaconService.ACTION_UNLOCK);
			returnVal = true;
		} else {
			returnVal = false;
		}
		return returnVal;
	}

	public boolean UnLockForce() {
		boolean returnVal = false;
		if (VerifyBluetooth()) {
			broadcastUpdate(BeaconService.ACTION_UNLOCK_FORCE);
			returnVal = true;
		} else {
			returnVal = false;
		}
		return returnVal;
	}

	/**
	 * Whether the user click the auto-unlock button.
	 * @return
	 */
	public boolean GetisAutoLock() {
		return SharePreferenceUtils.getBoolean(mContext, "is_auto_unlock", false);
	}

	public boolean SetisAutoLock(boolean isAutoUnLock) {
		boolean returnVal = false;		
		// Turning auto-unlock on needs Bluetooth and changes nothing when it is off. Turning it
		// off always broadcasts, stores false and returns true.
		if (isAutoUnLock) {
			if (VerifyBluetooth()) {
				broadcastUpdate(BeaconService.STATUS_AUTOUNLOCK_TRUE);
				SharePreferenceUtils.putBoolean(mContext, "is_auto_unlock", isAutoUnLock);
				returnVal = true;
			} else {
				returnVal = false;
			}
		} else {
			broadcastUpdate(BeaconService.STATUS_AUTOUNLOCK_FALSE);
			SharePreferenceUtils.putBoolean(mContext, "is_auto_unlock", isAutoUnLock);
			returnVal = true;
		}
		return returnVal;
	}

	public boolean GetAutoNotify() {
		return SharePreferenceUtils.getBoolean(mContext, "is_ble_remind", false);
	}

	public void SetAutoNotify(boolean isNotify) {
		SharePreferenceUtils.putBoolean(mContext, "is_ble_remind", isNotify);
	}

	public void SetNotifyUI(String notify_action, int layout_id,
			int icon_id) {
		// A null action or non-positive ids leave stored values unchanged. StartBrimeLix then falls
		// back to null and 0.
		if (notify_action != null) {
			SharePreferenceUtils.putString(mContext, "notify_action", notify_action);
		}
		if (layout_id > 0) {
			SharePreferenceUtils.putInt(mContext, "notify_layout_id", layout_id);
		}
		if (icon_id > 0) {
			SharePreferenceUtils.putInt(mContext, "notify_small_icon_id", icon_id);
		}
	}

	public boolean VerifyBluetooth() {
		if (mBluetoothAdapter == null) {
			return false;
		} else {
			return mBluetoothAdapter.isEnabled();
		}
	}
	
	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent();
		intent.setAction(action);
		// Sent locally: the service's receiver takes only this app's own broadcasts.
		intent.setPackage(mContext.getPackageName());
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
	
	public Bitmap getTwoDCodeData(){
		// Household QR bitmap; null when the payload can't be built or encoded.
		return mQRCodeData.createHouseholdQRCodeData();
	}
	public void setTimeOfTwoDCode(int time){
		// Applies to household codes built afterwards through this object; the value is held in
		// memory only and is not saved to preferences.
		mQRCodeData.setTimeOfUserTwoDCode(time);
	}
	public void setUserProfile(final String realname,final String telephone,final String address,final String areacode){
		SharePreferenceUtils.putString(mContext, "real_name", realname);
		SharePreferenceUtils.putString(mContext, "telephone", telephone);
		SharePreferenceUtils.putString(mContext, "address", address);
		// The area code stored here becomes a QR row and is passed to the service by
		// StartBrimeLix.
		SharePreferenceUtils.putString(mContext, "areacode", areacode);
	}
	public Bitmap getVisitDCodeData(String visitorname,String visitortelNo,String visitormale,String visitorCarNo,String starttime){
		return mQRCodeData.createVisitorQRCodeData(visitorname,visitortelNo,visitormale,visitorCarNo,starttime);
	}
	/*
	* 得到字符QR串
	* */
	public String getHouseholdQRCodeDataToString(){
		return mQRCodeData.createHouseholdQRCodeDataString();
	}	
	/*
	* 得到字符QR串
	* */
	public String getVisitorQRCodeDataToString(String visitorname,String visitortelNo,String visitormale,String visitorCarNo,String time){
		return mQRCodeData.createVisitorQRCodeDataString(visitorname,visitortelNo,visitormale,visitorCarNo,time);
	}
	public void setWakeUpTime(int duration){
		final Intent intent = new Intent();
		// Unlike the unlock methods, the wake-up duration is broadcast without checking Bluetooth.
		intent.setAction(BeaconService.ACTION_WAKE_UP_TIME);
		intent.putExtra("wake_up_time", duration);
		intent.setPackage(mContext.getPackageName());
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
}
