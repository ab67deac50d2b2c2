/*
 * Builds the text of an access QR code, in a household form and a visitor form, and can render it
 * as a bitmap. Each form collects twelve fields and encrypts every one through
 * Encrypt.encryptHandleWithString into 22 characters. It joins them in a fixed order, so a
 * complete payload is 264 characters. The public methods return null for any payload shorter than
 * that, and the Bitmap variants draw the text with ZXing at a size tied to screen width. Both
 * forms need a hashed IMEI and read the stored area code; the household form takes its duration
 * from timeOfUserTwoDCode.
 */
package com.brimelix.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.brimelix.util.LogTools;
import com.brimelix.util.SharePreferenceUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class QRCodeData {

	private static final String TAG = QRCodeData.class.getSimpleName();

	/**
	 * Twelve encrypted rows of 22 characters each: 12 × 22 = 264.
	 */
	private static final int twoDCode_max_length = 264;

	private Context mContext;
	/**
	 * Validity in seconds written into household codes as the duration row; starts at 120 and is
	 * changed only by setTimeOfUserTwoDCode.
	 */
	private int timeOfUserTwoDCode = 120;

	public QRCodeData(Context context) {
		mContext = context;
	}

	public String createHouseholdQRCodeDataString() {
		String QRCodeEncryptData = getQRCodeEncryptData();
		if (QRCodeEncryptData == null
				|| QRCodeEncryptData.length() < twoDCode_max_length) {
			LogTools.e(TAG, "twoDCode data is shorter than 264 bytes");
			return null;
		} else {
			return QRCodeEncryptData;
		}

	}
	
	public String createVisitorQRCodeDataString(String visitorname,
			String visitortelNo, String visitormale, String visitorCarNo,
			String starttime) {
		String QRCodeEncryptData = getQRCodeEncryptData(visitorname,
				visitortelNo, visitormale, visitorCarNo, starttime);
		if (QRCodeEncryptData == null
				|| QRCodeEncryptData.length() < twoDCode_max_length) {
			LogTools.e(TAG, "twoDCode data is shorter than 264 bytes");
			return null;
		} else {
			return QRCodeEncryptData;
		}

	}

	public Bitmap createHouseholdQRCodeData() {
		String QRCodeEncryptData = getQRCodeEncryptData();
		if (QRCodeEncryptData == null
				|| QRCodeEncryptData.length() < twoDCode_max_length) {
			LogTools.e(TAG, "twoDCode data is shorter than 264 bytes");
			return null;
		} else {
			Bitmap bitmap = null;
			try {
				bitmap = CreateTwoDCode(QRCodeEncryptData);

				if (bitmap == null) {
					return null;
				}
			} catch (WriterException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

	}

	public Bitmap createVisitorQRCodeData(String visitorname,
			String visitortelNo, String visitormale, String visitorCarNo,
			String starttime) {
		String QRCodeEncryptData = getQRCodeEncryptData(visitorname,
				visitortelNo, visitormale, visitorCarNo, starttime);
		if (QRCodeEncryptData == null
				|| QRCodeEncryptData.length() < twoDCode_max_length) {
			LogTools.e(TAG, "twoDCode data is shorter than 264 bytes");
			return null;
		} else {
			Bitmap bitmap = null;
			try {
				bitmap = CreateTwoDCode(QRCodeEncryptData);

				if (bitmap == null) {
					return null;
				}
			} catch (WriterException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

	}

	/**
	 * Encodes content as a square QR matrix and copies it into an ARGB bitmap.
	 */
	public Bitmap CreateTwoDCode(String content) throws WriterException {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

		// Example: on a 720 px wide screen px is 720 × 500 / 1080 = 333 after integer division.
		int w_screen = dm.widthPixels;
		// QR code size scales with the screen width (500 px on a 1080 px screen)
		int px = w_screen * 500 / 1080;

		BitMatrix matrix = new MultiFormatWriter().encode(content,
				BarcodeFormat.QR_CODE, px, px);
		// The copy below sizes itself from the matrix, not from px.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					// Unset modules stay 0, which is fully transparent in ARGB_8888; only set
					// modules become opaque black.
					pixels[y * width + x] = 0xff000000;
				}

			}
		}

		Bitmap bitmap = Bitmap
				.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		return bitmap;
	}

	/**
	 * Row order is fixed: sign, IMEI hash, pwd, two names, tel, male, datetime, durtime, card,
	 * area code, reserver2. Reordering these changes the payload layout.
	 */
	private String getQRCodeEncryptData() {
		String sign = "P@AU";
		String pwd = "123456";
		String name1 = "";
		String name2 = "";
		String tel = "";
		String male = "";
		String card = "";
		String reserver1 = "0000";
		String reserver2 = "789012";

		String imeiHash = Encrypt.getDeviceId(mContext);
		if (imeiHash == null) {
			// without a hashed IMEI no QR code is shown
			return null;
		}
		// Passes 0000 as the default for when no area code has been stored.
		reserver1 = SharePreferenceUtils.getString(mContext, "areacode", "0000");
		if (reserver1 == null) {
			return null;
		}
		// Seconds elapsed since the fixed base. A clock set before that base makes the result
		// negative, and then no payload is built.
		long nowDateTime = System.currentTimeMillis() / 1000;
		long test = 1451577600;// epoch seconds of 2016-01-01 00:00 (UTC+8)
		nowDateTime = nowDateTime - test;
		if (nowDateTime < 0) {
			return null;
		}
		String datetime = nowDateTime + "";
		String durtime = timeOfUserTwoDCode+"";
		String encryedRow1 = Encrypt.encryptHandleWithString(sign);
		String encryedRow2 = Encrypt.encryptHandleWithString(imeiHash);
		String encryedRow3 = Encrypt.encryptHandleWithString(pwd);
		String encryedRow4 = Encrypt.encryptHandleWithString(name1);
		String encryedRow5 = Encrypt.encryptHandleWithString(name2);
		String encryedRow6 = Encrypt.encryptHandleWithString(tel);
		String encryedRow7 = Encrypt.encryptHandleWithString(male);
		String encryedRow8 = Encrypt.encryptHandleWithString(datetime);
		String encryedRow9 = Encrypt.encryptHandleWithString(durtime);
		String encryedRow10 = Encrypt.encryptHandleWithString(card);
		String encryedRow11 = Encrypt.encryptHandleWithString(reserver1);
		String encryedRow12 = Encrypt.encryptHandleWithString(reserver2);
		String QRCodeEncryptData = encryedRow1 + encryedRow2 + encryedRow3
				+ encryedRow4 + encryedRow5 + encryedRow6 + encryedRow7
				+ encryedRow8 + encryedRow9 + encryedRow10 + encryedRow11
				+ encryedRow12;
		LogTools.e(TAG, "QRCodeEncryptData created");
		return QRCodeEncryptData;
	}

	private String getQRCodeEncryptData(String visitorname, String visitortelNo,
			String visitormale, String visitorCarNo, String starttime) {
		String sign = "P@AG";
		String pwd = "123456";
		String name1 = visitorname;
		String name2 = "";
		String tel = visitortelNo;
		String male = visitormale;
		String card = visitorCarNo;
		String reserver1 = "0000";
		String reserver2 = "123456";

		String imeiHash = Encrypt.getDeviceId(mContext);
		if (imeiHash == null) {
			// without a hashed IMEI no QR code is shown
			return null;
		}
		reserver1 = SharePreferenceUtils.getString(mContext, "areacode", "0000");
		if (reserver1 == null) {
			return null;
		}

		// Parsing and the calendar both use Asia/Shanghai, so the midnight below is local to that
		// zone. If starttime fails to parse, c keeps the current time.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
		df.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			c.setTime(df.parse(starttime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		long curDatetime = c.getTimeInMillis();
		// valid until midnight of the following day
		c.add(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, 00);
		c.set(Calendar.MINUTE, 00);
		long temp = c.getTimeInMillis() - curDatetime;// 毫秒为单位
		// Example: a start at 18:30 makes the next-day 00:00 5.5 hours later, so durtime is 19800
		// seconds.
		String durtime = ((temp / 1000) + "");
		// Here datetime comes from the visitor's start time, not the current time as in the
		// household form.
		long nowDateTime = (curDatetime / 1000);
		long test = 1451577600;// epoch seconds of 2016-01-01 00:00 (UTC+8)
		nowDateTime = nowDateTime - test;
		if (nowDateTime < 0) {
			return null;
		}
		String datetime = nowDateTime + "";
		String encryedRow1 = Encrypt.encryptHandleWithString(sign);
		String encryedRow2 = Encrypt.encryptHandleWithString(imeiHash);
		String encryedRow3 = Encrypt.encryptHandleWithString(pwd);
		String encryedRow4 = Encrypt.encryptHandleWithString(name1);
		String encryedRow5 = Encrypt.encryptHandleWithString(name2);
		String encryedRow6 = Encrypt.encryptHandleWithString(tel);
		String encryedRow7 = Encrypt.encryptHandleWithString(male);
		String encryedRow8 = Encrypt.encryptHandleWithString(datetime);
		String encryedRow9 = Encrypt.encryptHandleWithString(durtime);
		String encryedRow10 = Encrypt.encryptHandleWithString(card);
		String encryedRow11 = Encrypt.encryptHandleWithString(reserver1);
		String encryedRow12 = Encrypt.encryptHandleWithString(reserver2);
		String QRCodeEncryptData = encryedRow1 + encryedRow2 + encryedRow3
				+ encryedRow4 + encryedRow5 + encryedRow6 + encryedRow7
				+ encryedRow8 + encryedRow9 + encryedRow10 + encryedRow11
				+ encryedRow12;
		LogTools.e(TAG, "QRCodeEncryptData created");
		return QRCodeEncryptData;
	}

	public void setTimeOfUserTwoDCode(int time){
		this.timeOfUserTwoDCode=time;
	}
	
}
