/*
 * Keeps one process-wide Room database that exposes the MediaDao; getInstance is synchronized and
 * builds the database on its first call, naming the file after the app_name string resource.
 */
package com.elbelio.smartremote.rokuremote.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.elbelio.smartremote.rokuremote.R;

import dao.MediaDao;

public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    public abstract MediaDao getMediaDao();

    public static synchronized AppDatabase getInstance(Context context) {

        if (instance == null) {
            // The application context is used, so the cached instance never holds an activity; on
            // a schema version change with no migration, existing tables are dropped and their
            // rows lost.
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class,
                    context.getResources().getString(R.string.app_name))
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }
}
