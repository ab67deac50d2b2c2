/*
 * Rounds a double to two decimal places, half up, using BigDecimal.
 */
package cn.lanberen.lib.utils;

import java.math.BigDecimal;

/**
 * 数字工具类
 */
public class NumberUtils {

    /**
     * 四舍五入保留两位小数
     */
    public static double formatDouble(double value) {
        // String.valueOf gives the shortest decimal form, so 2.675 rounds to 2.68 instead of
        // following its binary value down to 2.67.
        return new BigDecimal(String.valueOf(value)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
