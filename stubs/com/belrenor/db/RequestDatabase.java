// Stand-in for the belrenor ad SDK internals (not served): reads and trims the waiting requests.
package com.belrenor.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrenor.model.CachedRequest;

import java.util.ArrayList;

public class RequestDatabase {
    private static RequestDatabase instance;
    private final DatabaseProvider provider;

    private RequestDatabase(DatabaseProvider provider) {
        this.provider = provider;
    }

    public static synchronized RequestDatabase getInstance(DatabaseProvider provider) {
        if (instance == null) {
            instance = new RequestDatabase(provider);
        }
        return instance;
    }

    public SQLiteDatabase getReadableDatabase() {
        try {
            return provider.getReadableDatabase();
        } catch (Exception e) {
            return null;
        }
    }

    public SQLiteDatabase getWritableDatabase() {
        try {
            return provider.getWritableDatabase();
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized ArrayList<CachedRequest> queryRequests() {
        ArrayList<CachedRequest> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            return list;
        }
        try (Cursor c = db.query("request_info", null, null, null, null, null, "time ASC")) {
            while (c.moveToNext()) {
                CachedRequest r = new CachedRequest();
                r.id = c.getString(c.getColumnIndexOrThrow("id"));
                r.requestType = c.getInt(c.getColumnIndexOrThrow("req_type"));
                r.url = c.getString(c.getColumnIndexOrThrow("req_url"));
                r.head = c.getString(c.getColumnIndexOrThrow("req_head"));
                r.content = c.getString(c.getColumnIndexOrThrow("req_content"));
                r.time = c.getLong(c.getColumnIndexOrThrow("time"));
                r.extra = c.getString(c.getColumnIndexOrThrow("extra"));
                list.add(r);
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    public synchronized void deleteRequest(CachedRequest request) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null && request != null && request.id != null) {
            db.delete("request_info", "id = ?", new String[]{request.id});
        }
    }

    /** Drops the older half of the waiting requests. */
    public synchronized void trimRequests() {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.execSQL("DELETE FROM request_info WHERE id IN (SELECT id FROM request_info ORDER BY time ASC"
                    + " LIMIT (SELECT COUNT(*) / 2 FROM request_info))");
        }
    }
}
