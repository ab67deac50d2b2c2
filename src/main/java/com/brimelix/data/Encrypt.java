/*
 * Produces a device identifier and fixed-width ciphertext fields through native hash and AES
 * calls. getDeviceId hashes the upper-cased IMEI once and caches the result in preferences under
 * imei_hash. encryptHandleWithString pads a value with an ampersand and random alphanumerics,
 * encrypts it, and keeps the first 22 characters. It re-encrypts with fresh padding until the
 * output is long enough.
 */
package com.brimelix.data;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brimelix.ndk.JNINative;
import com.brimelix.util.LogTools;
import com.brimelix.util.SharePreferenceUtils;

import java.util.Random;

public class Encrypt {

	private static final String TAG = Encrypt.class.getSimpleName();

	/**
	 * Plaintext target in bytes: the value, the '&' and the padding add up to 16 while the value
	 * is at most 15 bytes.
	 */
	private static final int maxLengthFromData = 16;
	/**
	 * Number of leading characters kept from the AES output.
	 */
	private static final int frontLengthFromAes = 22;

	/**
	 * Get the hashed IMEI of this device, cached in the preferences.
	 * @return the IMEI hash, or null if the IMEI is illegal
	 */
	public static String getDeviceId(Context context) {
		String rawData = SharePreferenceUtils.getString(context, "imei_hash", null);
		// A null hash is never stored, so a device with no usable IMEI queries the telephony
		// service again on every call.
		if(rawData == null){
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			
			if (TextUtils.isEmpty(imei) || imei.length() < 14) {
				rawData = null;
				
				LogTools.e(TAG, "imei is illegal");
			} else {
				//调用C函数来HASH这个imei
				rawData = JNINative.HashString(imei.toUpperCase());
				SharePreferenceUtils.putString(context, "imei_hash", rawData);
				LogTools.e(TAG, "imei hashed");
			}
		}
		return rawData;
	}

	public static String encryptHandleWithString(final String data) {
		String encryptResult = null;
		// Example: "P@AU" is 4 bytes, so 11 random characters follow the '&', giving 16 bytes in
		// all. A value of 15 bytes or more gets a zero or negative count, which adds no padding.
		int data_length = getBytesLength(data);
		String dataFromAes = JNINative.AesString(data
				+ "&" + getRandomString(maxLengthFromData - 1 - data_length));
		int dataFromAes_length = getBytesLength(dataFromAes);
		// Returns null if all 9999 encryptions come back shorter than 22 bytes.
		for (int i = 0; i < 9999; i++) {
			if (dataFromAes_length >= frontLengthFromAes) {
				encryptResult = dataFromAes.substring(0, frontLengthFromAes);
				break;
			} else {
				dataFromAes = JNINative.AesString(data
						+ "&" + getRandomString(maxLengthFromData - 1 - data_length));
				dataFromAes_length = getBytesLength(dataFromAes);
			}
		}
		return encryptResult;
	}

	private static int getBytesLength(String msg) {
		return msg.getBytes().length;
	}

	/**
	 * Get a random string.
	 * 
	 * @param randomLength
	 *            the length of random string.
	 * @return random string
	 */
	private static String getRandomString(int randomLength) {
		String source = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < randomLength; i++) {
			int number = random.nextInt(source.length());
			result.append(source.charAt(number));
		}
		return result.toString();
	}
}
