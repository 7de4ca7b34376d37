/*
 * Holds app settings and state in a key-value store inherited from BasePersistentStore, through
 * one process-wide instance. createInstance must run first, or getInstance returns null. Most
 * getters read storage each time and fall back to a default. The sound flag and the current
 * session are also cached in fields, and their setters update the field and storage together.
 */
package com.evritra.dgscale.data;

import android.content.Context;

import com.dradevex.base.data.BasePersistentStore;
import com.evritra.dgscale.Constants;
import com.evritra.dgscale.Model.Session;

public class DataHolder extends BasePersistentStore {
    private static DataHolder sInstance;
    final String KEY_APP_LAUNCHED = "KEY_APP_LAUNCHED";
    final String KEY_CUR_SESSION = "KEY_CUR_SESSION";
    final String KEY_SETTING_DATE_TYPE = "KEY_SETTING_DATE_TYPE";
    final String KEY_SETTING_UNIT = "KEY_SETTING_UNIT";
    final String KEY_SETTING_BRAND = "KEY_SETTING_BRAND_INT_1";
    final String KEY_APP_LAUCH_COUNT = "KEY_APP_LAUCH_COUNT";
    final String KEY_SETTING_SUBSCRIBED = "KEY_SETTING_SUBSCRIBED";
    final String KEY_SETTING_SOUND = "KEY_SETTING_SOUND";

    Session currentSession;

    /**
     * Only the first call creates the instance. The application context is kept, so no Activity is
     * held.
     */
    public static void createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataHolder(context.getApplicationContext());
        }
    }

    public static synchronized DataHolder getInstance() {
        return sInstance;
    }

    protected DataHolder(Context context) {
        super(context);

        // A stored 1, or no saved value, gives true; any other number gives false.
        soundEnable = loadInt(KEY_SETTING_SOUND, 1) == 1;
    }

    private void setFirstTimeLaucnh() {
        saveInt(KEY_APP_LAUNCHED, 1);
    }

    /**
     * Returns true only on the first call, which stores 1, so later calls read 1 and return false.
     */
    public boolean isFirstTimeLauch() {
        int isLuanch = loadInt(KEY_APP_LAUNCHED, 0);
        if (isLuanch == 0) {
            setFirstTimeLaucnh();
        }
        return isLuanch == 0;
    }

    public void setSubscribed() {
        saveInt(KEY_SETTING_SUBSCRIBED, 1);
    }

    public boolean isSubscribed() {
        return loadInt(KEY_SETTING_SUBSCRIBED, 0) != 0;
    }

    /**
     * This initializer runs before the constructor body, so the value loaded there is the one that
     * stays.
     */
    boolean soundEnable = true;


    public void setSoundEnable(boolean isEnable) {
        this.soundEnable = isEnable;
        saveInt(KEY_SETTING_SOUND, isEnable ? 1 : 0);
    }

    public boolean isSoundEnable() {
        return this.soundEnable;
    }

    /**
     * Example: a stored count of 4 becomes 5; with nothing stored, the first call writes 1.
     */
    public void intcreaseAppLaunchCount() {
        saveInt(KEY_APP_LAUCH_COUNT, getAppLaunchCount() + 1);
    }

    public int getAppLaunchCount() {
        return loadInt(KEY_APP_LAUCH_COUNT, 0);
    }

    public void setCurrentSession(Session session) {
        this.currentSession = session;
        saveGsonObject(KEY_CUR_SESSION, session, Session.class);
    }

    /**
     * Loads from storage only while the cache is null, so a missing saved session is looked up
     * again on each call.
     */
    public Session getCurrentSession() {
        if (this.currentSession == null) {
            this.currentSession = loadGsonObject(KEY_CUR_SESSION);
        }
        return this.currentSession;
    }

    public void setUnitType(int type) {
        saveInt(KEY_SETTING_UNIT, type);
    }

    public int getUnitType() {
        return loadInt(KEY_SETTING_UNIT, Constants.UNIT_TYPE_METRIC);
    }

    public void setDateFormatType(int type) {
        saveInt(KEY_SETTING_DATE_TYPE, type);
    }

    public int getDateFormatType() {
        return loadInt(KEY_SETTING_DATE_TYPE, 0);
    }

    public void setBrand(int brand) {
        saveInt(KEY_SETTING_BRAND, brand);
    }

    public int getBrand() {
        return loadInt(KEY_SETTING_BRAND, Constants.BRAND_INDEX_TE_PARI);
    }
}
