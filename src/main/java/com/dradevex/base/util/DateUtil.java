/*
 * Static date helpers that all use the device's default time zone and locale through Calendar or
 * SimpleDateFormat. getTodayString formats the current instant with a caller-supplied pattern, and
 * getDayNumberSuffix picks an English ordinal suffix. getTodayDate truncates now to local
 * midnight. The two isPastDate overloads compare a date with today by year first and then by day
 * of year, so time of day never affects the result.
 */
package com.dradevex.base.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    public static String getTodayString(String dateFormat) {
        Date today = new Date(System.currentTimeMillis());
        String format = dateFormat; //"yyyy-MM-dd HH:mm:ss"
        // A new formatter is built on every call, so nothing is shared between callers. An invalid
        // pattern makes this constructor throw IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String dateStr = sdf.format(today);

        return dateStr;
    }

    //return "st", "th", "nd", "rd"
    public static String getDayNumberSuffix(int day) {
        // 11, 12 and 13 take "th" even though their last digit is 1, 2 or 3. For example, 12
        // returns "th" here, while 22 falls through to case 2 and returns "nd".
        if (day>=11 && day<=13)
            return "th";
        switch (day%10) {
            case 1: return "st";
            case 2: return "nd";
            case 3: return "rd";
            default: return "th";
        }
    }

    public static Date getTodayDate()
    {
        Calendar cal = Calendar.getInstance();
        // Clearing hour, minute, second and millisecond leaves the start of today in local time.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /// <summary>
    /// return whether the given date passed.
    /// </summary>
    public static boolean isPastDate(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        Calendar expireDate = Calendar.getInstance();

        expireDate.set(Calendar.YEAR, year);
        // month goes straight into Calendar.MONTH, which counts from 0, so March is 2. The time
        // fields keep the current time, but they are never compared.
        expireDate.set(Calendar.MONTH, month);
        expireDate.set(Calendar.DAY_OF_MONTH, day);


        int nTodayYear = today.get(Calendar.YEAR);
        int nExpireYear = expireDate.get(Calendar.YEAR);
        if (nTodayYear < nExpireYear) {
            return false;
        }
        if (nTodayYear > nExpireYear) {
            return true;
        }

        int nToadyDayOfYear = today.get(Calendar.DAY_OF_YEAR);
        int nExpireDayOfYear = expireDate.get(Calendar.DAY_OF_YEAR);
        // An equal day of year counts as not past, so today itself gives false. For example, with
        // today on day 40, an expiry on day 40 gives false and one on day 39 gives true.
        if (nToadyDayOfYear <= nExpireDayOfYear) {
            return false;
        }

        return true;
    }

    public static boolean isPastDate(Date date) {
        Calendar today = Calendar.getInstance();
        Calendar expireDate = Calendar.getInstance();

        expireDate.setTime(date);

        int nTodayYear = today.get(Calendar.YEAR);
        int nExpireYear = expireDate.get(Calendar.YEAR);
        if (nTodayYear < nExpireYear) {
            return false;
        }
        if (nTodayYear > nExpireYear) {
            return true;
        }

        int nToadyDayOfYear = today.get(Calendar.DAY_OF_YEAR);
        int nExpireDayOfYear = expireDate.get(Calendar.DAY_OF_YEAR);
        if (nToadyDayOfYear <= nExpireDayOfYear) {
            return false;
        }

        return true;
    }
}
