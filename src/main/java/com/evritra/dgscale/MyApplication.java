/*
 * Sets up state for the whole process when it starts. The static instance is stored first. The
 * DataHolder singleton is created next, and its launch counter is then raised once for each
 * process start.
 */
package com.evritra.dgscale;

import android.app.Activity;
import android.app.Application;

import com.evritra.dgscale.data.DataHolder;

/**
 * Keeps the application instance for the helpers and counts each launch.
 */
public class MyApplication extends Application {
    private static MyApplication sInstance;
    Activity currentActivity;

    public static MyApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that any later getInstance call in this process, such as the one in
        // AppDatabase.getAppDatabase, finds the application.
        sInstance = this;
        DataHolder.createInstance(this);
        // Needs createInstance on the line above to have run, since the instance is fetched
        // straight after it.
        DataHolder.getInstance().intcreaseAppLaunchCount();
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }
}
