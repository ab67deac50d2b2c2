package cn.lanberen.usercenter.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Input checks shared by the login, register and door-authorisation screens.
 */
public class Judge {

    /**
     * Mainland mobile number: 11 digits starting with 1 and a second digit from 3 to 9.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobileNO(String mobiles) {
        return !TextUtils.isEmpty(mobiles) && MOBILE.matcher(mobiles).matches();
    }
}
