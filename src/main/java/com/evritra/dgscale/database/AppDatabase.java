/*
 * Builds one Room database over the session, dose and product tables the first time it is asked
 * for, using the application as its context. All three DAOs come from that shared instance.
 */
package com.evritra.dgscale.database;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.evritra.dgscale.Model.Dose;
import com.evritra.dgscale.Model.Product;
import com.evritra.dgscale.Model.Session;
import com.evritra.dgscale.MyApplication;

/**
 * Room finds the project's own AppDatabase_Impl by name. The screens query on the main thread.
 */
@Database(entities = {Session.class, Dose.class, Product.class}, version = 3)
@TypeConverters(RoomConverters.class)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase sInstance;

    public abstract ProductDao productDao();

    public abstract SessionDao sessionDao();

    public abstract DoseDao doseDao();

    // synchronized so two threads can't each build a database. The first call must come after
    // MyApplication.onCreate has stored the instance, because that instance is the context passed
    // to Room.
    public static synchronized AppDatabase getAppDatabase() {
        if (sInstance == null) {
            sInstance = Room.databaseBuilder(MyApplication.getInstance(), AppDatabase.class, "dgscale.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return sInstance;
    }
}
