/*
 * Checks Configuration on Robolectric's application in three areas: the phone identity it derives
 * from the telephony device id, the household QR payload built from that identity and the stored
 * profile, and decrypting 22-character card codes. Each test gets a fresh Configuration from
 * setUp. setImei changes the shadow TelephonyManager's device id, so one test can feed in several
 * ids in turn.
 */
package com.brimelix.ndk;

import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.brimelix.data.Encrypt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    private Context context;
    private Configuration configuration;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        configuration = new Configuration(context);
    }

    private void setImei(String imei) {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    @Test
    public void mobileUniqueCodeIsTheCachedHashOfAValidImei() {
        // A 13-digit id gives null from GetMobileUniqueCode, while the 15-digit id below gives a
        // 15-character hash.
        setImei("1234567890123");
        assertNull(configuration.GetMobileUniqueCode());

        setImei("860000000000001");
        String hash = configuration.GetMobileUniqueCode();
        assertEquals(15, hash.length());
        // The hash is kept in default shared preferences under "imei_hash". The next call, made
        // with a different id, still returns the first hash, so once set the value comes from that
        // store.
        assertEquals(hash, PreferenceManager.getDefaultSharedPreferences(context).getString("imei_hash", null));
        setImei("860000000000002");
        assertEquals(hash, configuration.GetMobileUniqueCode());
    }

    @Test
    public void householdQrPayloadHoldsTwelveEncryptedFields() {
        setImei("860000000000001");
        configuration.setUserProfile("张三", "13800000000", "1-101", "0571");
        String payload = configuration.getHouseholdQRCodeDataToString();
        // 264 characters are twelve 22-character fields, which is why offsets 0, 22 and 220 pick
        // out the first, second and eleventh field.
        assertEquals(264, payload.length());
        assertEquals("P@AU", configuration.aesDecString(payload.substring(0, 22)));
        assertEquals(configuration.GetMobileUniqueCode(), configuration.aesDecString(payload.substring(22, 44)));
        assertEquals("0571", configuration.aesDecString(payload.substring(220, 242)));
        assertNotNull(configuration.getTwoDCodeData());
    }

    @Test
    public void scannedCardCodeIsDecryptedAndAWrongCodeGivesEmpty() {
        String card = Encrypt.encryptHandleWithString("A1001");
        assertEquals(22, card.length());
        assertEquals("A1001", configuration.aesDecString(card));
        // Text that is not a card code and the empty string both decrypt to "", with neither a
        // null result nor an exception.
        assertEquals("", configuration.aesDecString("not a card code"));
        assertEquals("", configuration.aesDecString(""));
    }
}
