/*
 * Keeps strings, ints and Gson-serialized objects in a private SharedPreferences file named after
 * the runtime class, so each subclass gets its own file. An object is written as JSON under its
 * key, and its class name is written under the key plus "_class". loadGsonObject reads that name
 * back to choose the type to parse into.
 */
package com.dradevex.base.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class BasePersistentStore {
    SharedPreferences sharedPreferences;
    Context context;
    protected BasePersistentStore(final Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    protected void saveString(final String key, final String value) {
        // A null value removes the key, so a later loadString yields null again.
        if (value != null)
            sharedPreferences.edit().putString(key, value).apply();
        else
            sharedPreferences.edit().remove(key).apply();
    }

    protected String loadString(final String key) {
        return sharedPreferences.getString(key, null);
    }

    protected void saveInt(final String key, final int intValue) {
        sharedPreferences.edit().putInt(key, intValue).apply();
    }

    protected int loadInt(final String key) {
        // -1 is returned when the key was never saved.
        return loadInt(key, -1);
    }

    protected int loadInt(final String key, final int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }
    protected <T> void saveGsonObject(final String key, final T object, final Class objectClass) {
        if (object != null) {
            final Gson gson = new Gson();
            final String json = gson.toJson(object, objectClass);
            saveString(key, json);
            saveString(key + "_class", objectClass.getName());
        }
        else
            sharedPreferences.edit().remove(key).apply();
    }

    protected <T> T loadGsonObject(final String key) {
        final String json = loadString(key);
        if (json != null) {
            try {
                final String className = loadString(key + "_class");
                final Gson gson = new Gson();
                // The stored class name decides the parsed type; T is unchecked, so a mismatch
                // only fails as a ClassCastException where the caller assigns the result.
                final T jsonObject = gson.fromJson(json, (Type) Class.forName(className));
                return jsonObject;
            } catch (final ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
