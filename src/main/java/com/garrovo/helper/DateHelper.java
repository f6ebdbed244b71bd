package com.garrovo.helper;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateHelper {

    public static String dateToStringMysql(Date date){
        // Formats in the device's default time zone. stringMysqlToDate(str) reads in UTC, so
        // round-tripping through the defaults shifts the time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    public static Date stringMysqlToDate(String str){
        return stringMysqlToDate(str, true);
    }

    /**
     * When isUTC is true the text is read as UTC. Otherwise it is read in the device's default
     * time zone.
     */
    public static Date stringMysqlToDate(String str, boolean isUTC){
        ParsePosition position = new ParsePosition(0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (isUTC){
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        // The ParsePosition overload returns null on unparsable text instead of throwing. Trailing
        // characters after the seconds are ignored.
        return sdf.parse(str, position);
    }

    /**
     * Rewrites a date from one pattern to another, e.g. "2024-03-05 18:30:00" from
     * "yyyy-MM-dd HH:mm:ss" to "dd/MM/yyyy HH:mm". With isUTC the text is read as UTC and shown in
     * the device's time zone. Unparsable text is returned as it is.
     */
    public static String stringToFormat(String str, String fromFormat, String toFormat, boolean isUTC){
        SimpleDateFormat from = new SimpleDateFormat(fromFormat);
        if (isUTC){
            from.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        Date date = str == null ? null : from.parse(str, new ParsePosition(0));
        if (date == null){
            return str;
        }
        return new SimpleDateFormat(toFormat).format(date);
    }

}
