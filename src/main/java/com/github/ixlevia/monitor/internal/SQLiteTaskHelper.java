/*
 * Stores upload tasks in a single SQLite table for a caller that runs the upload loop. insertTask
 * adds a row in the pending state with zero retries. queryPending, hasPending and
 * findPendingByTaskId read pending rows, oldest first or by task id. updateState, incrementRetry
 * and deleteTask act on a row by its numeric id: they mark it as success or final failure, raise
 * its retry count, or remove it. Every public operation catches any Throwable, logs it and returns
 * a neutral value (-1, an empty list, false, 0 or null), so a failure looks to callers like
 * "nothing happened". A schema version change in either direction discards all stored tasks.
 */
package com.github.ixlevia.monitor.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装 SQLite 数据表的增删改查操作。
 *
 * 数据上报任务（upload_tasks）：记录待上报的任务及其状态与重试次数。
 */
public final class SQLiteTaskHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "ad_material_monitor.db";
    /**
     * Changing this number makes the open helper call onUpgrade or onDowngrade, and both drop and
     * recreate the table, so every queued task is lost.
     */
    private static final int VERSION = 3;

    static final String TABLE = "upload_tasks";


    // 通用列
    static final String COL_ID = "id";

    static final String COL_LOCAL_PATH = "local_path";
    static final String COL_STATE = "state";
    static final String COL_RETRY = "retry_count";
    static final String COL_CREATED = "created_at";

    // upload_tasks 专属列
    static final String COL_TASK_ID = "task_id";
    static final String COL_AD_SHOW_ID = "ad_show_id";
    static final String COL_AD_JSON = "ad_info_json";
    static final String COL_IMAGE_HASH = "image_hash";
    static final String COL_REQUEST_TIME_MS = "request_time_ms";
    static final String COL_FILL_TIME_MS = "fill_time_ms";
    static final String COL_SHOW_TIME_MS = "show_time_ms";
    static final String COL_LAST_ERR = "last_error";
    static final String COL_STYLE = "style_name";
    static final String COL_IMAGE_URL = "image_url";

    // 状态常量
    public static final int STATE_PENDING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAILED_FINAL = 2;

    /**
     * task_id is UNIQUE, so with CONFLICT_IGNORE in insertTask a second insert of the same task id
     * is a no-op. The defaults on image_hash, style_name and image_url apply only to inserts that
     * omit those columns, and insertTask always supplies them. last_error is the only nullable
     * column.
     */
    private static void createUploadTasksTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                        + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + COL_TASK_ID + " TEXT NOT NULL UNIQUE,"
                        + COL_AD_SHOW_ID + " TEXT NOT NULL,"
                        + COL_LOCAL_PATH + " TEXT NOT NULL,"
                        + COL_STATE + " INTEGER NOT NULL,"
                        + COL_RETRY + " INTEGER NOT NULL,"
                        + COL_CREATED + " INTEGER NOT NULL,"
                        + COL_AD_JSON + " TEXT NOT NULL,"
                        + COL_IMAGE_HASH + " TEXT NOT NULL DEFAULT '',"
                        + COL_REQUEST_TIME_MS + " INTEGER NOT NULL,"
                        + COL_FILL_TIME_MS + " INTEGER NOT NULL,"
                        + COL_SHOW_TIME_MS + " INTEGER NOT NULL,"
                        + COL_STYLE + " TEXT NOT NULL DEFAULT 'SPLASH',"
                        + COL_IMAGE_URL + " TEXT NOT NULL DEFAULT '',"
                        + COL_LAST_ERR + " TEXT)"
        );
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createUploadTasksTable(db);
    }

    /**
     * Serves both upgrade and downgrade, so any version mismatch wipes the data instead of
     * migrating it. A failure is logged and not rethrown, so opening the database still completes.
     */
    private static void dropTables(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            createUploadTasksTable(db);
        } catch (Throwable t) {
            LogUtil.e("[db]", "onUpgrade recreate failed", t);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
    }

    // ------------------------------------------------------------------ insert

    /**
     * 新增一条准备上报的广告数据任务
     *
     * @param taskId         唯一识别的任务ID
     * @param adShowId       广告位的页面/展示标识
     * @param localPath      图片本地存储绝对路径
     * @param adInfoJson     原始广告信息序列化 json 字符串
     * @param requestTimeMs  发起广告请求的时间
     * @param fillTimeMs     填充/返回广告数据的时间
     * @param showTimeMs     广告成功展示到用户端的触发时间
     * @return 返回插入成功后的行ID，失败则为 -1
     */
    public long insertTask(String taskId, String adShowId, String localPath, String adInfoJson,
                           long requestTimeMs, long fillTimeMs, long showTimeMs, String styleName, String imageUrl) {
        // The result is the row id from insertWithOnConflict. With CONFLICT_IGNORE, a duplicate
        // task_id gives -1 and leaves the existing row, with its state and retries, untouched. A
        // thrown error also gives -1, so the return value cannot tell the two apart.
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues v = new ContentValues();
            v.put(COL_TASK_ID, taskId);
            // adShowId 虽为必填非空字段，扩宽防范空标识宕机
            v.put(COL_AD_SHOW_ID, adShowId == null ? "" : adShowId);
            v.put(COL_LOCAL_PATH, localPath);
            v.put(COL_STATE, STATE_PENDING);
            v.put(COL_RETRY, 0);
            // created_at is the insert time, not one of the ad timestamps; queryPending orders by
            // it, so the oldest tasks are handed out first.
            v.put(COL_CREATED, System.currentTimeMillis());
            v.put(COL_AD_JSON, adInfoJson);
            // image_hash is always written empty here, and no method of this class sets it later.
            v.put(COL_IMAGE_HASH, "");
            v.put(COL_REQUEST_TIME_MS, requestTimeMs);
            v.put(COL_FILL_TIME_MS, fillTimeMs);
            v.put(COL_SHOW_TIME_MS, showTimeMs);
            // A null style becomes "SPLASH", matching both the column default and the fallback in
            // rowFromCursor.
            v.put(COL_STYLE, styleName == null ? "SPLASH" : styleName);
            v.put(COL_IMAGE_URL, imageUrl == null ? "" : imageUrl);
            // taskId, localPath and adInfoJson are put as given. A null in any of them breaks a
            // NOT NULL constraint, so the row is not inserted and -1 results.
            v.putNull(COL_LAST_ERR);
            return db.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Throwable t) {
            LogUtil.w("[db]", "insertTask failed", t);
            return -1;
        }
    }

    /**
     * 获取未处理完毕的数据任务
     */
    public List<UploadTaskRow> queryPending(int limit) {
        // limit becomes the SQL LIMIT, and ascending created_at returns the oldest pending rows.
        // For example, with limit 2 and pending rows created at 100, 50 and 200, the rows at 50
        // and 100 come back. Any error gives an empty list, the same result as an empty queue.
        try {
            SQLiteDatabase db = getReadableDatabase();
            List<UploadTaskRow> list = new ArrayList<>();
            Cursor c = db.query(TABLE, null,
                    COL_STATE + "=?", new String[]{String.valueOf(STATE_PENDING)},
                    null, null, COL_CREATED + " ASC", String.valueOf(limit));
            try {
                while (c.moveToNext()) {
                    list.add(rowFromCursor(c));
                }
            } finally {
                // Closing in finally keeps a failure in rowFromCursor from leaking the cursor.
                // That failure then reaches the outer catch, and the whole batch is returned as an
                // empty list.
                c.close();
            }
            return list;
        } catch (Throwable t) {
            LogUtil.w("[db]", "queryPending failed", t);
            return new ArrayList<>();
        }
    }


    /**
     * 是否仍有待处理数据。
     */
    public boolean hasPending() {
        // Reads at most one row, so the cost does not grow with the queue. A database error
        // reports false, meaning no work, instead of throwing.
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.rawQuery("SELECT 1 FROM " + TABLE + " WHERE " + COL_STATE + "=? LIMIT 1",
                    new String[]{String.valueOf(STATE_PENDING)});
            try {
                return c.moveToFirst();
            } finally {
                c.close();
            }
        } catch (Throwable t) {
            LogUtil.w("[db]", "hasPending failed", t);
            return false;
        }
    }

    /**
     * Keyed by the numeric row id, not task_id. A null errorMsg leaves last_error unchanged rather
     * than clearing it. An unknown id updates nothing and is not reported.
     */
    public void updateState(long id, int state, String errorMsg) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues v = new ContentValues();
            v.put(COL_STATE, state);
            if (errorMsg != null) {
                v.put(COL_LAST_ERR, errorMsg);
            }
            db.update(TABLE, v, COL_ID + "=?", new String[]{String.valueOf(id)});
        } catch (Throwable t) {
            LogUtil.w("[db]", "updateState failed id=" + id, t);
        }
    }

    /**
     * The increment runs in one SQL statement that reads and writes the count, instead of a
     * getRetryCount followed by a separate write. An unknown id updates nothing.
     */
    public void incrementRetry(long id) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("UPDATE " + TABLE + " SET " + COL_RETRY + "=" + COL_RETRY + "+1 WHERE " + COL_ID + "=?",
                    new String[]{String.valueOf(id)});
        } catch (Throwable t) {
            LogUtil.w("[db]", "incrementRetry failed id=" + id, t);
        }
    }

    /**
     * Returns 0 when the row is missing and when the query fails, which is also the count of a
     * newly inserted task.
     */
    public int getRetryCount(long id) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.query(TABLE, new String[]{COL_RETRY}, COL_ID + "=?",
                    new String[]{String.valueOf(id)}, null, null, null);
            try {
                if (c.moveToFirst()) {
                    return c.getInt(0);
                }
            } finally {
                c.close();
            }
        } catch (Throwable t) {
            LogUtil.w("[db]", "getRetryCount failed id=" + id, t);
        }
        return 0;
    }

    /**
     * Removes the row outright, unlike updateState, which keeps finished rows in the table.
     */
    public void deleteTask(long id) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(TABLE, COL_ID + "=?", new String[]{String.valueOf(id)});
        } catch (Throwable t) {
            LogUtil.w("[db]", "deleteTask failed id=" + id, t);
        }
    }

    /**
     * 删除同一本地路径的所有任务，返回删除的行数。
     */
    public int deleteByLocalPath(String localPath) {
        // A null or empty path returns 0 without touching the database, so rows stored with an
        // empty path are never removed here.
        if (localPath == null || localPath.length() == 0) {
            return 0;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Matches every row with this path, whatever its state or task id, so all tasks that
            // share one image file are removed; the return value is the number of rows deleted.
            return db.delete(TABLE, COL_LOCAL_PATH + "=?", new String[]{localPath});
        } catch (Throwable t) {
            LogUtil.w("[db]", "deleteByLocalPath failed", t);
            return 0;
        }
    }

    /**
     * 按 task_id 查找一条未上报的任务。
     */
    public UploadTaskRow findPendingByTaskId(String taskId) {
        // Only a row still in STATE_PENDING matches, and task_id is UNIQUE, so at most one row is
        // found. A task that already succeeded or failed for good returns null, just like an
        // unknown id.
        if (taskId == null || taskId.length() == 0) {
            return null;
        }
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.query(TABLE, null,
                    COL_TASK_ID + "=? AND " + COL_STATE + "=?",
                    new String[]{taskId, String.valueOf(STATE_PENDING)},
                    null, null, null);
            try {
                if (c.moveToFirst()) {
                    return rowFromCursor(c);
                }
            } finally {
                c.close();
            }
        } catch (Throwable t) {
            LogUtil.w("[db]", "findPendingByTaskId failed", t);
        }
        return null;
    }

    /**
     * Unlike findPendingByTaskId, this matches a row in any state and has no empty check. A null
     * taskId is rejected when the query argument is bound, so it ends in the catch and returns
     * null.
     */
    UploadTaskRow findByTaskId(String taskId) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.query(TABLE, null,
                    COL_TASK_ID + "=?", new String[]{taskId},
                    null, null, null);
            try {
                if (c.moveToFirst()) {
                    return rowFromCursor(c);
                }
            } finally {
                c.close();
            }
        } catch (Throwable t) {
            LogUtil.w("[db]", "findByTaskId failed", t);
        }
        return null;
    }

    /**
     * getColumnIndex gives -1 for a column the cursor lacks, and the idx >= 0 check turns that
     * into defaultValue, as it does for a NULL value.
     */
    private static long getLongCompat(Cursor c, String column, long defaultValue) {
        int idx = c.getColumnIndex(column);
        if (idx >= 0 && !c.isNull(idx)) {
            return c.getLong(idx);
        }
        return defaultValue;
    }

    /**
     * Works like getLongCompat for text, and also maps a null string to defaultValue.
     */
    private static String getStringCompat(Cursor c, String column, String defaultValue) {
        int idx = c.getColumnIndex(column);
        if (idx >= 0 && !c.isNull(idx)) {
            String v = c.getString(idx);
            return v != null ? v : defaultValue;
        }
        return defaultValue;
    }

    /**
     * Builds a row from the cursor's current position. Optional columns are read leniently with
     * defaults. id, local_path, state, retry_count, created_at and ad_info_json go through
     * getColumnIndexOrThrow, so a cursor missing any of them throws, and the calling query returns
     * its empty result.
     */
    private static UploadTaskRow rowFromCursor(Cursor c) {
        int styleIdx = c.getColumnIndex(COL_STYLE);
        String style = "SPLASH";
        if (styleIdx >= 0 && !c.isNull(styleIdx)) {
            style = c.getString(styleIdx);
        }

        long showMs = getLongCompat(c, COL_SHOW_TIME_MS, 0);
        long reqMs = getLongCompat(c, COL_REQUEST_TIME_MS, 0);
        long fillMs = getLongCompat(c, COL_FILL_TIME_MS, 0);
        // A zero request or fill time is replaced by the show time. For example, req 0, fill 1500
        // and show 2000 become req 2000, fill 1500 and show 2000; if show is also 0, all three
        // stay 0.
        if (reqMs == 0) reqMs = showMs;
        if (fillMs == 0) fillMs = showMs;

        String imageUrl = "";
        int imgIdx = c.getColumnIndex(COL_IMAGE_URL);
        if (imgIdx >= 0 && !c.isNull(imgIdx)) {
            String v = c.getString(imgIdx);
            imageUrl = v != null ? v : "";
        }

        String taskId = getStringCompat(c, COL_TASK_ID, "");
        String adShowId = getStringCompat(c, COL_AD_SHOW_ID, "");

        return new UploadTaskRow(
                c.getLong(c.getColumnIndexOrThrow(COL_ID)),
                taskId,
                adShowId,
                c.getString(c.getColumnIndexOrThrow(COL_LOCAL_PATH)),
                c.getInt(c.getColumnIndexOrThrow(COL_STATE)),
                c.getInt(c.getColumnIndexOrThrow(COL_RETRY)),
                c.getLong(c.getColumnIndexOrThrow(COL_CREATED)),
                c.getString(c.getColumnIndexOrThrow(COL_AD_JSON)),
                reqMs,
                fillMs,
                showMs,
                style,
                imageUrl
        );
    }

    /**
     * 待上报数据库行信息包
     */
    public static final class UploadTaskRow {
        public final long id;
        public final String taskId;
        public final String adShowId;
        public final String localPath;
        public final int state;
        public final int retryCount;
        public final long createdAt;
        public final String adInfoJson;
        public final long requestTimeMs;
        public final long fillTimeMs;
        public final long showTimeMs;

        public final String styleName;
        public final String imageUrl;

        /**
         * A null taskId, adShowId or imageUrl becomes an empty string, while localPath, adInfoJson
         * and styleName are kept as given.
         */
        UploadTaskRow(long id, String taskId, String adShowId, String localPath,
                      int state, int retryCount, long createdAt, String adInfoJson,
                      long requestTimeMs, long fillTimeMs, long showTimeMs,
                      String styleName, String imageUrl) {
            this.id = id;
            this.taskId = taskId != null ? taskId : "";
            this.adShowId = adShowId != null ? adShowId : "";
            this.localPath = localPath;
            this.state = state;
            this.retryCount = retryCount;
            this.createdAt = createdAt;
            this.adInfoJson = adInfoJson;
            this.requestTimeMs = requestTimeMs;
            this.fillTimeMs = fillTimeMs;
            this.showTimeMs = showTimeMs;
            this.styleName = styleName;
            this.imageUrl = imageUrl != null ? imageUrl : "";
        }
    }

    /**
     * The database file is opened or created on the first getReadableDatabase or
     * getWritableDatabase call, not here.
     */
    public SQLiteTaskHelper(Context ctx) {
        super(ctx.getApplicationContext(), DB_NAME, null, VERSION);
    }
}
