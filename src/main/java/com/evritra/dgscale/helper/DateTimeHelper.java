/*
 * Formats dates and parses day-precision date strings through two shared static formatters, a
 * date-only one and a date-and-time one. Their day and month order follows the date format type
 * held in DataHolder. The static block installs day-first patterns and then calls reloadFormatter,
 * which swaps in month-first patterns when the type is nonzero. Formatting and parsing keep the
 * old order until reloadFormatter runs again. Strings saved under one setting and read under the
 * other parse with day and month swapped.
 */
package com.evritra.dgscale.helper;

import com.evritra.dgscale.data.DataHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeHelper {
    static SimpleDateFormat localDateFormat;
    static SimpleDateFormat localTimeFormat;
    static{
        localDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        localTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
        reloadFormatter();
    }

    public static void reloadFormatter() {
        if(DataHolder.getInstance().getDateFormatType()==0) {
            localDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            localTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
        }else{
            localDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
            localTimeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH);
        }
    }

    public static String formatDate(Date date){
        return localDateFormat.format(date);
    }
    public static String formatDateTime(Date date){
        return localTimeFormat.format(date);
    }

    public static String getCurrentLocalTime() {
        // Uses the date-only pattern, so the string has no time of day; getDayDifference parses it
        // back to get today's local midnight.
        return localDateFormat.format(Calendar.getInstance().getTime());
    }

    /**
     * Returns how many whole days the given date lies before today, for example 3 for a date three
     * days ago and a negative count for a future date. A parse failure also returns -1, the same
     * value as tomorrow.
     */
    public static int getDayDifference(String time) {
        try {
            Date date=localDateFormat.parse(time);
            Calendar calendar=Calendar.getInstance();
            calendar.setTime(date);
            // Both are local midnights, so years are counted too; rounding absorbs a daylight-saving hour.
            long currentDay=localDateFormat.parse(getCurrentLocalTime()).getTime();
            long targetDay=calendar.getTimeInMillis();
            return (int) Math.round((currentDay-targetDay)/86400000.0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * The parsed date is local midnight, so any date up to and including today counts as past once
     * midnight has gone by. An unparsable string returns false.
     */
    public static boolean hasTimePast(String time) {
        boolean timePast=false;

        try {
            Date date=localDateFormat.parse(time);
            Calendar calendar=Calendar.getInstance();
            calendar.setTime(date);
            if((Calendar.getInstance().getTimeInMillis()-calendar.getTimeInMillis())>0){
                timePast=true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timePast;
    }

}
