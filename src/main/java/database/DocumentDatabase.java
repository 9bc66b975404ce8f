package database;

import android.content.Context;

import com.elbelio.smartremote.rokuremote.database.AppDatabase;

import dao.MediaDao;

/** The document store: AppDatabase's MediaModelDB table, reached through its MediaDao. */
public class DocumentDatabase {

    public static MediaDao getInstance(Context context) {
        return AppDatabase.getInstance(context).getMediaDao();
    }
}
