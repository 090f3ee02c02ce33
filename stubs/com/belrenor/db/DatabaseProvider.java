// Stand-in for the belrenor ad SDK internals (not served): the SQLite file that keeps requests waiting to be sent.
package com.belrenor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseProvider extends SQLiteOpenHelper {
    private static DatabaseProvider instance;

    private DatabaseProvider(Context context) {
        super(context, "belrenor_requests.db", null, 1);
    }

    public static synchronized DatabaseProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseProvider(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE request_info (id TEXT PRIMARY KEY, req_type INTEGER, req_url TEXT,"
                + " req_head TEXT, req_content TEXT, time INTEGER, extra TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
