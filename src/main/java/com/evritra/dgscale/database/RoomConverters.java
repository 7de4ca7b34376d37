/*
 * Converts Date values to and from JSON text with one shared Gson instance, so Room can store
 * dates as strings.
 */
package com.evritra.dgscale.database;

import androidx.room.TypeConverter;

import com.google.gson.Gson;

import java.util.Date;

public class RoomConverters {
    static Gson gson = new Gson();

    @TypeConverter
    public static Date stringToDate(String dateString) {
      return gson.fromJson(dateString, Date.class);
    }

    @TypeConverter
    public static String dateToString(Date date) {
        return gson.toJson(date);
    }

}
