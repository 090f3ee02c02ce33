/*
 * Inserts one request row into the request_info table as the task that
 * PendingRecordManager.saveRequest schedules. The current time is read once and used both in the
 * row id hash and in the time column, which retryCachedRequests later compares against its
 * one-week limit.
 */
package com.belrenor.track;

import android.content.ContentValues;
import android.database.Cursor;

import com.belrenor.db.DatabaseProvider;
import com.belrenor.db.RequestDatabase;
import com.belrenor.sdk.core.SDKContext;
import com.belrenor.util.HashUtil;

public final class RequestRecordWriter implements Runnable {
    public final PendingRecordManager manager;
    public final int requestType;
    public final String url;
    public final String requestId;
    public final String payload;
    public final String metadata;


    public RequestRecordWriter(PendingRecordManager manager, int requestType, String url, String requestId, String payload, String metadata) {
        this.manager = manager;
        this.requestType = requestType;
        this.url = url;
        this.requestId = requestId;
        this.payload = payload;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        long currentTimeMillis = System.currentTimeMillis();
        // Row id is a hash of the url, the time and the content
        String id = HashUtil.hash(url + currentTimeMillis + (payload != null ? payload : ""));
        RequestDatabase database = RequestDatabase.getInstance(DatabaseProvider.getInstance(SDKContext.getInstance().getContext()));
        // Locking on the shared database instance serializes writers, so each writer does its
        // row-count check and insert as one step.
        synchronized (database) {
            // With no writable database nothing is stored and the request is dropped.
            if (database.getWritableDatabase() == null) {
                return;
            }
            Cursor cursor = null;
            try {
                // Counts rows by reading the whole table; query errors are ignored and the insert
                // still goes ahead.
                cursor = database.getReadableDatabase().query("request_info", null, null, null, null, null, null);
                // Prune the table once it holds 1000 rows
                if (cursor.getCount() >= 1000) {
                    database.trimRequests();
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
            }
            try {
                ContentValues values = new ContentValues();
                values.put("id", id);
                values.put("req_type", Integer.valueOf(requestType));
                values.put("req_url", url);
                values.put("req_head", requestId);
                values.put("req_content", payload);
                values.put("time", Long.valueOf(currentTimeMillis));
                values.put("extra", metadata);
                // Insert errors are swallowed, so a failed write leaves no row and the caller is
                // not told; requestId is stored in req_head.
                database.getWritableDatabase().insert("request_info", null, values);
            } catch (Exception e) {
            }
        }
    }
}
