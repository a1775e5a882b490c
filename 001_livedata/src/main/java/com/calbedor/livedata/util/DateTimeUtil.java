/*
 * Formats epoch milliseconds in the default time zone, creating a new SimpleDateFormat on every
 * call.
 */
package com.calbedor.livedata.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {
    /**
     * 毫秒值按格式转换成字符串，如 yyyy-MM-dd
     */
    public static String longToString(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
