/*
 * Turns a date string in server JSON into a Date by handing its text to
 * DateHelper.stringMysqlToDate, once Gson has it registered for Date.
 */
package com.garrovo.core.rest;

import com.garrovo.helper.DateHelper;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Reads the server's dates, "yyyy-MM-dd HH:mm:ss" in UTC, through DateHelper.
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return DateHelper.stringMysqlToDate(json.getAsString());
    }

}
