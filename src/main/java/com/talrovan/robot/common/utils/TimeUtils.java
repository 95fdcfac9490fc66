/*
 * Converts between Date values and strings using caller-supplied SimpleDateFormat patterns,
 * offering shared millisecond and second precision formats plus a Chinese-style year, month, day
 * display format.
 */
package com.talrovan.robot.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    public static final SimpleDateFormat YMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    public static final SimpleDateFormat YMDHMS2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String dateToString(Date date, SimpleDateFormat simpleDateFormat) {
        if (date == null) return null;
        return simpleDateFormat.format(date);
    }

    public static Date stringToDate(String dateStr, SimpleDateFormat simpleDateFormat) {
        Date date = null;
        try {
            // Any parse failure, including a null or malformed string, is printed and swallowed,
            // so the caller gets null instead of an exception.
            date = simpleDateFormat.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String humanReadable(Date date){
        if (date == null) return null;
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(date);
    }
}
