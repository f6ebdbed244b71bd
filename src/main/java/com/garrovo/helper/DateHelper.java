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
        String text = sdf.format(date);
        return text;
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

}
