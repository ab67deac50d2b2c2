package cn.lanberen.lib.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 */
public class DateUtils {
    public static final String PATTERN_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String PATTERN_MM_DD_CN = "MM月dd日";
    public static final String PATTERN_YYYY_MM_DD_CN = "yyyy年MM月dd日";
    public static final String PATTERN_MM_YYYY = "MM-yyyy";
    public static final String PATTERN_HH_MM_SS = "HH:mm:ss";
    public static final String PATTERN_MM_DD_YYYY = "MM-dd-yyyy";
    public static final String PATTERN_YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
    public static final String PATTERN_YYYY_MM_DD_1 = "yyyy/MM/dd";
    public static final String PATTERN_YYYY_MM_DD_HH_MM_CN = "yyyy年MM月dd日 HH:mm";
    public static final String PATTERN_YYYY_MM_DD_HH_MM_SS = "yyyy/MM/dd HH:mm:ss";
    public static final String PATTERN_YYYY_MM_DD_HH_MM_SS_1 = "yyyy-MM-dd HH:mm:ss";

    public static final String PATTERN_HH_MM = "HH:mm";

    public static final String PATTERN_YYYYMMDDHHMMSS = "yyyyMMddHHmmss";

    public static final String PATTERN_YYYYMMDDHHMM = "yyyyMMddHHmm";


    /**
     * 默认的时区转换
     *
     * @param time 时间戳
     * @return 传入的日期按照系统设置的默认格式显示
     */
    public static String defaultTimeZoneFormat(long time) {
        // The no-argument formatter uses the default locale's short date-time pattern.
        SimpleDateFormat fmt = new SimpleDateFormat();
        return fmt.format(new Date(time));
    }


    /**
     * 传统时间转换
     *
     * @param time 时间戳
     * @return 03-04-2012
     */
    public static String traditionalTimeZoneFormat(long time) {
        // SimpleDateFormat is not thread-safe, so each call builds its own instance. All of these
        // methods use the default time zone and locale.
        SimpleDateFormat fmt = new SimpleDateFormat(PATTERN_MM_DD_YYYY);
        return fmt.format(new Date(time));
    }

    /**
     * 14位时间转换 年月日时分秒 方便表示一个时间
     *
     * @param time 时间戳
     * @return 20130101000000
     */
    public static String traditionalYMDHMSFormat(long time) {
        // Fourteen digits: 2013-01-01 00:00:00 local time gives "20130101000000".
        SimpleDateFormat fmt = new SimpleDateFormat(PATTERN_YYYYMMDDHHMMSS);
        return fmt.format(new Date(time));
    }

    /**
     * @param time
     * @param pattern
     * @return 时间格式化
     */
    public static String formatDate(long time, String pattern) {
        // A malformed pattern throws IllegalArgumentException.
        SimpleDateFormat fmt = new SimpleDateFormat(pattern);
        return fmt.format(new Date(time));
    }

    /**
     * 字符串转date (用于转换14位时间)
     *
     * @param dateStr
     * @return 解析失败时为null
     */
    public static Date formatStr4Date(String dateStr) {
        // Parsing is lenient by default, so out-of-range fields roll over rather than fail (month
        // 13 becomes January of the next year). Trailing text after a match is ignored. Text that
        // cannot be parsed returns null.
        SimpleDateFormat format = new SimpleDateFormat(PATTERN_YYYYMMDDHHMMSS);
        Date date = null;
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 获得当地时间 长
     *
     * @param time 时间戳
     * @return 通过本地习惯的格式显示日期
     */
    public static String formatDateByLocal(long time) {
        return formatDateByLocal(time, DateFormat.LONG);
    }

    /**
     * 获得当前时间对象
     *
     * @param style 日期类型 {@link DateFormat#FULL} ,{@link DateFormat#SHORT}, {@link DateFormat#LONG} ,
     *              {@link DateFormat#MEDIUM} ,
     * @return 通过本地习惯的格式显示日期
     */
    public static String formatDateByLocal(long time, int style) {
        // The style must be FULL, LONG, MEDIUM or SHORT. Other values throw
        // IllegalArgumentException.
        DateFormat fmt = SimpleDateFormat.getDateInstance(style);
        return fmt.format(new Date(time));
    }

    /**
     * 以本地风格来显示时间
     *
     * @param time
     * @return 本地风格的时间
     */

    public static String formatTimeByLocal(long time) {
        return formatTimeByLocal(time, DateFormat.LONG);
    }

    /**
     * 以本地风格来显示时间
     *
     * @param time
     * @param style 时间类型
     * @return 本地风格的时间
     */
    public static String formatTimeByLocal(long time, int style) {
        DateFormat fmt = SimpleDateFormat.getTimeInstance(style);
        return fmt.format(new Date(time));
    }

    /**
     * 通过本地习惯的格式提供时间和日期
     *
     * @param time
     * @param dateStyle 日期风格
     * @param timeStyle 时间风格
     * @return 本地风格的日期和时间
     */
    public static String formatDateTimeByLocal(long time, int dateStyle, int timeStyle) {
        DateFormat fmt = SimpleDateFormat.getDateTimeInstance(dateStyle, timeStyle);
        return fmt.format(new Date(time));
    }


    /**
     * 按给定格式显示时间, 例如 "yyyy-MM-dd HH:mm:ss"
     *
     * @param time
     * @param pattern
     * @return
     */
    public static String formatTime(long time, String pattern) {
        SimpleDateFormat fmt = new SimpleDateFormat(pattern);
        return fmt.format(new Date(time));
    }

}
