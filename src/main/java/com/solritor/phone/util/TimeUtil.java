/*
 * Date and duration formatting helpers that read timestamps through Calendar in the default time
 * zone. Only the first formatTime takes seconds; the other methods take milliseconds. The
 * month-name and weekday-name lookups take Calendar's own field values.
 */
package com.solritor.phone.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

public final class TimeUtil {

    public static String formatTime(long time){
        Calendar calendar = Calendar.getInstance();
        // The input is in seconds, hence the * 1000. A moment on Thursday 1 January gives
        // "Thursday,Jan 1".
        calendar.setTimeInMillis(time*1000);
        String monthStr = getDayOfMONTH(calendar.get(Calendar.MONTH));
        String dayOfWeekStr = getDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
        return dayOfWeekStr + "," + monthStr + " " + calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static String formatTime(long time, String pattern){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        // time is in milliseconds, and SimpleDateFormat formats a Long as a date in the default
        // locale and time zone.
        return simpleDateFormat.format(time);
    }

    public static boolean isSameDay(long start,long stop){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(stop);
        // Compares calendar dates in the default time zone, so two moments a minute apart across
        // midnight are different days.
        return calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)
                && calendar.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
    }

    public static String formatTimeByMediaTime(long timeMs) {
        // Zero, negative, and values of a full day or more all give "00:00".
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        // For example, 3725000 ms is 3725 s, which is 1 h 2 min 5 s and gives "01:02:05". 65000 ms
        // has no hours and gives "01:05".
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        StringBuilder stringBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(stringBuilder, Locale.getDefault());
        if (hours > 0) {
            return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Produces "MM/dd HH:mm:ss" with zero padding, for example "03/07 09:05:02".
     */
    public static String getDateStrSetForVideo(long time) {
        String month;
        String day;
        String hour;
        String min;
        String second;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int dayInt = calendar.get(Calendar.DAY_OF_MONTH);
        day = String.valueOf(dayInt);
        if (dayInt < 10) {
            day = "0" + day;
        }
        int monthInt = calendar.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, so January becomes 1 before padding.
        monthInt++;
        month = String.valueOf(monthInt);
        if (monthInt < 10) {
            month = "0" + month;
        }
        int hourInt = calendar.get(Calendar.HOUR_OF_DAY);   //24
        hour = String.valueOf(hourInt);
        if (hourInt < 10) {
            hour = "0" + hour;
        }
        int minInt = calendar.get(Calendar.MINUTE);
        min = String.valueOf(minInt);
        if (minInt < 10) {
            min = "0" + min;
        }
        int secondInt = calendar.get(Calendar.SECOND);
        second = String.valueOf(secondInt);
        if (secondInt < 10) {
            second = "0" + second;
        }
        return month + "/" + day + " " + hour + ":" + min + ":" + second;
    }

    public static String getDayTime(long time) {
        int imonth;
        int iday;
        int iyear;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        iday =  calendar.get(Calendar.DAY_OF_MONTH);
        imonth = calendar.get(Calendar.MONTH);
        imonth++;
        iyear = calendar.get(Calendar.YEAR);
        // Produces "MM/dd  yyyy" with two spaces before the year, for example "03/07  2020".
        return getStr(imonth)+"/"+getStr(iday)+"  "+ getStr(iyear);
    }

    private static String getStr(int number){
        // Single digits get a leading zero, so 7 gives "07" and 12 stays "12".
        if(number >= 10){
            return String.valueOf(number);
        }else{
            return "0" + String.valueOf(number);
        }
    }

    public static String getDayOfMONTH(int monthInt) {
        // Expects the zero-based Calendar.MONTH value; anything outside 0 to 11 falls back to
        // "Jan".
        if (monthInt == 0) {
            return "Jan";
        } else if (monthInt == 1) {
            return "Feb";
        } else if (monthInt == 2) {
            return "Mar";
        } else if (monthInt == 3) {
            return "Apr";
        } else if (monthInt == 4) {
            return "May";
        } else if (monthInt == 5) {
            return "Jun";
        } else if (monthInt == 6) {
            return "Jul";
        } else if (monthInt == 7) {
            return "Aug";
        } else if (monthInt == 8) {
            return "Sep";
        } else if (monthInt == 9) {
            return "Oct";
        } else if (monthInt == 10) {
            return "Nov";
        } else if (monthInt == 11) {
            return "Dec";
        } else {
            return "Jan";
        }
    }

    public static String getDayOfWeek(int dayOfWeek) {
        // Expects Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday; other values fall
        // back to "Sunday".
        if (dayOfWeek == 1) {
            return "Sunday";
        } else if (dayOfWeek == 2) {
            return "Monday";
        } else if (dayOfWeek == 3) {
            return "Tuesday";
        } else if (dayOfWeek == 4) {
            return "Wednesday";
        } else if (dayOfWeek == 5) {
            return "Thursday";
        } else if (dayOfWeek == 6) {
            return "Friday";
        } else if (dayOfWeek == 7) {
            return "Saturday";
        } else {
            return "Sunday";
        }
    }

}
