/*
 * Stores and reads four SQLite tables through one helper: saved devices, alarm push records, face
 * entries and PTZ preset points. Each public method asks the helper for its own handle, runs one
 * query or write, and in most cases closes the handle before returning, so callers never keep a
 * connection. Alarm rows come in through addPushData, which first calls getPushDataSize and may
 * trim a device's history with removePushData. They go out through the getPushData variants,
 * sorted by the parsed time column. Rows map onto DeviceInfo, PushBean, FaceBean and
 * PtzPresetPoint, and device order comes from an order_id counter derived from the current
 * maximum.
 */
package com.velleno.p6slite.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.FaceBean;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseManager {
    /**
     * Table names used by the query helpers below; several methods also spell "device" and "alarm"
     * literally, so renaming a table means changing both places.
     */
    public static final String TABLE_DEVICE = "device";
    public static final String TABLE_ALARM = "alarm";
    public static final String TABLE_FACE = "face";
    public static final String TABLE_PTZ = "ptz";
    /**
     * One helper shared by every method; each call asks it for a fresh readable or writable handle
     * instead of caching one.
     */
    private DatabaseHelper mDbHelper;
    /**
     * Sort clause for alarm queries. SQLite's datetime() parses the stored time text, so rows come
     * back oldest first. A time value datetime() cannot parse yields NULL, and NULLs sort ahead of
     * all other values in ascending order.
     */
    public final static String ORDER_BY_TIME = "datetime(time) " + "ASC";

    /**
     * Caps reads and drives trimming: getAllPushData returns at most 800 rows, addPushData trims
     * once the table passes 800 + 200 = 1000 rows, and each trim removes rows up to the _id found
     * at offset 800 / 4 = 200.
     */
    private static final int MAX_PUSH_ROWS = 800;

    public DatabaseManager(Context context) {
        mDbHelper = new DatabaseHelper(context);
    }

    /**
     * Gives callers the helper's readable handle for their own queries; unlike the methods here,
     * closing it is up to the caller.
     */
    public SQLiteDatabase getReadableDatabase() {
        return mDbHelper.getReadableDatabase();
    }

    /**
     * Inserts a device with an order_id one above the current maximum, so it is listed first by
     * getDeviceList, which sorts descending. With devices at 1, 2 and 5 the new row gets 6.
     * Returns the new row id; insertOrThrow throws SQLException on failure instead of returning
     * -1.
     */
    public long addDevice(String dev_nickname, String uid, String user, String pswd) {
        // Read before the writable handle is opened, since getMaxIndex opens its own handle on the
        // same helper.
        int maxIndex = this.getMaxIndex() + 1;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("dev_nickname", dev_nickname);
        values.put("dev_uid", uid);
        values.put("view_acc", user);
        values.put("view_pwd", pswd);
        values.put("order_id", maxIndex);
        long id = db.insertOrThrow(TABLE_DEVICE, null, values);
        db.close();
        return id;
    }

    /**
     * Rewrites uid, nickname and credentials of the row with this _id; order_id is not touched, so
     * the device keeps its list position after an edit.
     */
    public void updateDeviceInfoByDBID(long dbid, String uid, String dev_nickname, String user, String pswd) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("dev_uid", uid);
        values.put("dev_nickname", dev_nickname);
        values.put("view_acc", user);
        values.put("view_pwd", pswd);
        // The id is embedded in the where clause as a quoted literal instead of a bound argument.
        db.update(TABLE_DEVICE, values, "_id = '" + dbid + "'", null);
        db.close();
    }

    /**
     * Deletes every device row with this uid, so duplicate entries of one uid all go; alarm, face
     * and preset rows for it are not touched here.
     */
    public void removeDeviceByUID(String uid) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.delete("device", "dev_uid = ?", new String[]{String.valueOf(uid)});
        db.close();
    }

    /**
     * Loads all devices, highest order_id first, capped at 9999 rows; an empty table gives an
     * empty list, never null.
     */
    public List<DeviceInfo> getDeviceList() {
        List<DeviceInfo> list = new ArrayList();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.query("device", new String[]{"_id", "dev_nickname", "dev_uid", "view_acc", "view_pwd", "order_id"}, null, null, null, null, "order_id desc LIMIT 9999");

        while (c.moveToNext()) {
            long dbID = c.getLong(c.getColumnIndex("_id"));
            String nickname = c.getString(c.getColumnIndex("dev_nickname"));
            String uid = c.getString(c.getColumnIndex("dev_uid"));
            String user = c.getString(c.getColumnIndex("view_acc"));
            String pwd = c.getString(c.getColumnIndex("view_pwd"));
            int orderId = c.getInt(c.getColumnIndex("order_id"));
            DeviceInfo item = new DeviceInfo(dbID, uid, user, pwd, nickname);
            // order_id is not a constructor argument, so it is set on the bean afterwards for
            // callers that reorder the list.
            item.orderId = orderId;
            list.add(item);
        }

        c.close();
        db.close();
        return list;
    }

    /**
     * Stores a new list position for one device; the order is bound through ContentValues as text.
     */
    public void updateOrderId(long dbid, int order) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("order_id", String.valueOf(order));
        db.update("device", values, "_id=?", new String[]{String.valueOf(dbid)});
    }

    /**
     * Returns the largest order_id, or 0 when the table is empty, so the first device added gets
     * 1.
     */
    private int getMaxIndex() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.query("device", new String[]{"order_id"}, null, null, null, null, "order_id desc LIMIT 9999");
        int orderId = 0;
        // Runs at most once: moveToFirst lands on the top row of the descending query and break
        // leaves the loop; an empty cursor skips it and 0 stays.
        while (c.moveToFirst()) {
            orderId = c.getInt(c.getColumnIndex("order_id"));
            break;
        }
        return orderId;
    }

    /**
     * Appends one alarm record for device did and returns its row id. Every field arrives as a
     * string and goes to the matching column, with mtime stored in mTime. Before inserting, it may
     * trim old history so the table stays bounded.
     */
    public long addPushData(String did,
                            String Channel,
                            String Time,
                            String readed,
                            String callReaded,
                            String event,
                            String url,
                            String show,
                            String StartTm,
                            String EndTm,
                            String Count,
                            String mtime
    ) {
        // getPushDataSize gives the row count only above 1000 and 0 otherwise, so the trim below
        // runs only when the table holds more than 1000 rows.
        int nTotalSize = getPushDataSize();
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Too many alarms stored: trim the oldest rows of devices with many entries
        if (nTotalSize > MAX_PUSH_ROWS + 200) {
            // Counts alarms per device, largest first, so the heaviest histories are visited
            // first.
            Cursor cursor = db.rawQuery("select a.did, count(a.did) from alarm a group by did order by count(a.did) desc",
                    null);
            while (cursor.moveToNext()) {
                String dbID = String.valueOf(cursor.getString(0));
                int nCount = cursor.getInt(1);
                // Only devices with more than 500 alarms are trimmed; a device with 400 keeps all
                // of its rows even while the table is over the limit.
                if (nCount > 500) {

                    Cursor cur = db.query("alarm", new String[]{"_id"}, "did=?",
                            new String[]{dbID}, null, null, null);
                    // A new cursor sits before its first row, so moving 200 places lands on the
                    // 200th matching row, whose _id becomes the upper bound for the delete. If ids
                    // come back ascending from 1, that device's rows 1 to 200 go.
                    cur.move(MAX_PUSH_ROWS / 4);
                    int maxIndex = cur.getInt(0);
                    cur.close();
                    // Deletes that device's rows whose _id lies between 0 and the bound, both ends
                    // included.
                    removePushData(dbID, "0", "" + maxIndex);
                }
            }
            cursor.close();
        }

        ContentValues values = new ContentValues();
        values.put("did", did);
        values.put("channel", Channel);
        values.put("time", Time);
        values.put("readed", readed);
        values.put("callReaded", callReaded);
        values.put("event", event);
        values.put("url", url);
        values.put("show", show);
        values.put("StartTm", StartTm);
        values.put("EndTm", EndTm);
        values.put("Count", Count);
        values.put("mTime", mtime);
        // Throws SQLException instead of returning -1 when the insert fails.
        long id = db.insertOrThrow("alarm", null, values);
        db.close();
        return id;
    }

    /**
     * Deletes a device's alarms whose _id lies within DBIDPre..DBIDSuf, both ends included; both
     * bounds are bound as strings.
     */
    public void removePushData(String did, String DBIDPre, String DBIDSuf) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.delete("alarm", "_id>=? and _id<=? and did=?", new String[]{DBIDPre, DBIDSuf, did});
        db.close();
    }

    /**
     * Drops the whole alarm history of one device.
     */
    public void removePushData(String did) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.delete("alarm", "did=?", new String[]{did});
        db.close();
    }

    /**
     * Marks one alarm read by writing 0 into readed; getUnreadPushByDid counts rows whose readed
     * is "1", so the row leaves the unread count.
     */
    public void updatePushDataReaded(String readed, String id) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.execSQL("update alarm set readed = 0 where _id = ?", new Object[]{id});
        db.close();
    }

    /**
     * Clears callReaded for one alarm so it drops out of getUncallreadPushByDid; the id is
     * concatenated into the SQL.
     */
    public void updatePushDataCallReaded(long id) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.execSQL("update alarm set callReaded = 0 where _id = " + id);
        db.close();
    }

    /**
     * Stores image bytes in an alarm's img column, which getPushImgByDBID reads back.
     */
    public void updatePushDataImg(long id, byte[] image) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("img", image);
        db.update(TABLE_ALARM, values, "_id = " + id, null);
        db.close();
    }

    /**
     * Returns a device's alarms with _id above minID, oldest time first. Passing the largest DBID
     * already shown fetches only newer rows, and 0 fetches all of them.
     */
    public List<PushBean> getPushDataByDid(String did, long minID) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.query("alarm", new String[]{
                "_id", "did", "channel", "time", "show", "readed", "event", "url", "callReaded"
                , "StartTm", "EndTm", "Count", "mTime"
        }, "did=? and _id>?", new String[]{did, String.valueOf(minID)}, null, null, ORDER_BY_TIME);
        List<PushBean> list = new ArrayList<>();

        // Columns are read by position and must match the projection order above; mTime goes into
        // the bean's Time field, separate from time.
        while (c.moveToNext()) {
            PushBean item = new PushBean();
            item.DBID = String.valueOf(c.getLong(0));
            item.did = c.getString(1);
            item.channel = c.getString(2);
            item.time = c.getString(3);
            item.show = c.getString(4);
            item.readed = c.getString(5);
            item.event = c.getString(6);
            item.url = c.getString(7);
            item.callReaded = c.getString(8);
            item.StartTm = c.getString(9);
            item.EndTm = c.getString(10);
            item.Count = c.getString(11);
            item.Time = c.getString(12);
            list.add(item);
        }

        c.close();
        db.close();
        return list;
    }

    /**
     * Builds a where clause from whichever of event, time range and channel are non-empty, always
     * scoped to did and to _id above minID. The eight branches cover every mix of empty and
     * non-empty filters, and all values are bound as arguments.
     */
    public List<PushBean> getPushData(String did, String event, String startTime, String endTime, String channel, long minID) {
        String sql = "";
        String[] args;
        // endTime is never checked: startTime alone picks the time branches, so a caller giving
        // startTime must also give endTime.
        if (!TextUtils.isEmpty(event) && !TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(channel)) {
            // A comma-separated event matches either of its first two parts: "a,b" becomes event
            // like 'a' OR event like 'b', and any third part is dropped. Without % or _ in a part,
            // LIKE matches the whole value, ignoring ASCII case.
            if (event.contains(",")) {
                String[] arr = event.split(",");
                // BETWEEN compares time as text, inclusive at both ends, so the bounds must use
                // the same format as the stored values.
                sql = "did=? and _id>? and (event like ? OR event like ?) and time BETWEEN ? AND ? and channel=?";
                args = new String[]{did, String.valueOf(minID), arr[0], arr[1], startTime, endTime, channel};
            } else {
                sql = "did=? and _id>? and event like ? and time BETWEEN ? AND ? and channel=?";
                args = new String[]{did, String.valueOf(minID), event, startTime, endTime, channel};
            }
        } else if (!TextUtils.isEmpty(event) && !TextUtils.isEmpty(startTime) && TextUtils.isEmpty(channel)) {
            if (event.contains(",")) {
                String[] arr = event.split(",");
                sql = "did=? and _id>? and (event like ? OR event like ?) and time BETWEEN ? AND ?";
                args = new String[]{did, String.valueOf(minID), arr[0], arr[1], startTime, endTime};
            } else {
                sql = "did=? and _id>? and event like ? and time BETWEEN ? AND ?";
                args = new String[]{did, String.valueOf(minID), event, startTime, endTime};
            }
        } else if (!TextUtils.isEmpty(event) && !TextUtils.isEmpty(channel) && TextUtils.isEmpty(startTime)) {
            if (event.contains(",")) {
                String[] arr = event.split(",");
                sql = "did=? and _id>? and (event like ? OR event like ?) and channel=?";
                args = new String[]{did, String.valueOf(minID), arr[0], arr[1], channel};
            } else {
                sql = "did=? and _id>? and event like ? and channel=?";
                args = new String[]{did, String.valueOf(minID), event, channel};
            }
        } else if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(channel) && TextUtils.isEmpty(event)) {
            sql = "did=? and _id>? and channel=? and time BETWEEN ? AND ?";
            args = new String[]{did, String.valueOf(minID), channel, startTime, endTime};
        } else if (TextUtils.isEmpty(channel) && !TextUtils.isEmpty(event) && TextUtils.isEmpty(startTime)) {
            if (event.contains(",")) {
                String[] arr = event.split(",");
                sql = "did=? and _id>? and (event like ? OR event like ?)";
                args = new String[]{did, String.valueOf(minID), arr[0], arr[1]};
            } else {
                sql = "did=? and _id>? and event like ?";
                args = new String[]{did, String.valueOf(minID), event};
            }
        } else if (TextUtils.isEmpty(channel) && TextUtils.isEmpty(event) && !TextUtils.isEmpty(startTime)) {
            sql = "did=? and _id>? and time BETWEEN ? AND ?";
            args = new String[]{did, String.valueOf(minID), startTime, endTime};
        } else if (!TextUtils.isEmpty(channel) && TextUtils.isEmpty(startTime) && TextUtils.isEmpty(event)) {
            sql = "did=? and _id>? and channel=?";
            args = new String[]{did, String.valueOf(minID), channel};
        } else {
            // No filters given: every alarm of the device newer than minID.
            sql = "did=? and _id>?";
            args = new String[]{did, String.valueOf(minID)};
        }
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.query(TABLE_ALARM, new String[]{
                "_id", "did", "channel", "time", "show", "readed", "event", "url", "callReaded"
                , "StartTm", "EndTm", "Count", "mTime"
        }, sql, args, null, null, ORDER_BY_TIME);
        List<PushBean> list = new ArrayList<>();
        while (c.moveToNext()) {
            PushBean item = new PushBean();
            item.DBID = String.valueOf(c.getLong(0));
            item.did = c.getString(1);
            item.channel = c.getString(2);
            item.time = c.getString(3);
            item.show = c.getString(4);
            item.readed = c.getString(5);
            item.event = c.getString(6);
            item.url = c.getString(7);
            item.callReaded = c.getString(8);
            item.StartTm = c.getString(9);
            item.EndTm = c.getString(10);
            item.Count = c.getString(11);
            item.Time = c.getString(12);
            list.add(item);
        }
        c.close();
        db.close();
        return list;
    }

    /**
     * Simpler filter set: event is matched with LIKE and time by prefix, since % is appended, so a
     * day string matches every record whose time starts with it. An empty value drops its filter.
     */
    public List<PushBean> getPushData(String did, String event, String time, long minID) {
        String sql = "";
        String[] args;
        if (!TextUtils.isEmpty(event) && !TextUtils.isEmpty(time)) {
            sql = "did=? and _id>? and event like ? and time like ?";
            args = new String[]{did, String.valueOf(minID), event, time + "%"};
        } else if (!TextUtils.isEmpty(event) && TextUtils.isEmpty(time)) {
            sql = "did=? and _id>? and event like ?";
            args = new String[]{did, String.valueOf(minID), event};
        } else if (TextUtils.isEmpty(event) && !TextUtils.isEmpty(time)) {
            sql = "did=? and _id>? and time like ?";
            args = new String[]{did, String.valueOf(minID), time + "%"};
        } else {
            sql = "did=? and _id>?";
            args = new String[]{did, String.valueOf(minID)};
        }
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.query(TABLE_ALARM, new String[]{
                "_id", "did", "channel", "time", "show", "readed", "event", "url", "callReaded"
                , "StartTm", "EndTm", "Count", "mTime"
        }, sql, args, null, null, ORDER_BY_TIME);
        List<PushBean> list = new ArrayList<>();
        while (c.moveToNext()) {
            PushBean item = new PushBean();
            item.DBID = String.valueOf(c.getLong(0));
            item.did = c.getString(1);
            item.channel = c.getString(2);
            item.time = c.getString(3);
            item.show = c.getString(4);
            item.readed = c.getString(5);
            item.event = c.getString(6);
            item.url = c.getString(7);
            item.callReaded = c.getString(8);
            item.StartTm = c.getString(9);
            item.EndTm = c.getString(10);
            item.Count = c.getString(11);
            item.Time = c.getString(12);
            list.add(item);
        }
        c.close();
        db.close();
        return list;
    }

    /**
     * Returns the newest 800 alarms across all devices in ascending time order: the query sorts
     * descending and limits, then the list is reversed. With 1000 rows stored, the 200 oldest are
     * left out.
     */
    public List<PushBean> getAllPushData() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // This seven-argument query overload has no limit parameter, so LIMIT rides on the
        // order-by text.
        String sql = "DESC LIMIT " + MAX_PUSH_ROWS;
        Cursor c = db.query(TABLE_ALARM, new String[]{
                "_id", "did", "channel", "time", "show", "readed", "event", "url", "callReaded"
                , "StartTm", "EndTm", "Count", "mTime"
        }, null, null, null, null, "datetime(time) " + sql);
        List<PushBean> list = new ArrayList<>();
        // The finally block closes cursor and handle even if reading a row throws.
        try {
            while (c.moveToNext()) {
                PushBean item = new PushBean();
                item.DBID = String.valueOf(c.getLong(0));
                item.did = c.getString(1);
                item.channel = c.getString(2);
                item.time = c.getString(3);
                item.show = c.getString(4);
                item.readed = c.getString(5);
                item.event = c.getString(6);
                item.url = c.getString(7);
                item.callReaded = c.getString(8);
                item.StartTm = c.getString(9);
                item.EndTm = c.getString(10);
                item.Count = c.getString(11);
                item.Time = c.getString(12);
                list.add(item);
            }
            Collections.reverse(list);//按时间升序排
        } finally {
            c.close();
            db.close();
        }
        return list;
    }

    /**
     * Counts a device's alarms whose readed is "1"; synchronized on this manager so two counts do
     * not run at once. An exception is printed and 0 is returned unless the count was already
     * taken.
     */
    public synchronized int getUnreadPushByDid(String did) {
        int total = 0;
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            // Only the row count is used, so the projection holds just _id and the ordering does
            // not affect the result.
            Cursor c = db.query(TABLE_ALARM, new String[]{"_id"}, "did=? and readed=?", new String[]{did, "1"}, null, null, ORDER_BY_TIME);
            if (c != null && !c.isClosed()) {
                total = c.getCount();
                c.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return total;
    }

    /**
     * Narrower than getUnreadPushByDid: rows must be unread, have callReaded "1" and have event
     * exactly "702". updatePushDataCallReaded and updateAllPushDataCallReaded clear the second
     * flag.
     */
    public synchronized int getUncallreadPushByDid(String did) {
        int total = 0;
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            Cursor c = db.query(TABLE_ALARM, new String[]{"_id"}, "did=? and readed=? and callReaded=? and event=?", new String[]{did, "1", "1", "702"}, null, null, ORDER_BY_TIME);
            if (c != null && !c.isClosed()) {
                total = c.getCount();
                c.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return total;
    }

    /**
     * Returns the alarm row count only when it exceeds 1000 and 0 otherwise, so a non-zero result
     * means the table is over the trim threshold: 999 rows gives 0, 1001 gives 1001.
     */
    public int getPushDataSize() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.query(TABLE_ALARM, new String[]{
                "_id"
        }, null, null, null, null, ORDER_BY_TIME);
        int count = c.getCount();
        if (count > 1000) {
            c.close();
            db.close();
            return count;
        }
        c.close();
        db.close();
        return 0;
    }

    /**
     * Returns the img blob of the alarm with this _id, or null when no row matches; if several
     * rows matched, the last one read would win.
     */
    public byte[] getPushImgByDBID(String id) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.query("alarm",
                new String[]{"_id", "did", "img"},
                "_id=?", new String[]{String.valueOf(id)}, null, null, ORDER_BY_TIME);
        int total = c.getCount();
        List<PushBean> list = new ArrayList<>();
        byte img[] = null;
        while (c.moveToNext()) {
            img = c.getBlob(2);
        }
        c.close();
        db.close();
        return img;
    }

    /**
     * Marks every alarm of the device read by writing 0 into readed.
     */
    public void updateAllPushDataReaded(String readed, String did) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("readed", 0);
        db.update("alarm", values, "did=?", new String[]{did});
        db.close();
    }

    /**
     * Clears callReaded on all of a device's alarms, which brings getUncallreadPushByDid to 0 for
     * it.
     */
    public void updateAllPushDataCallReaded(String did) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("callReaded", 0);
        db.update("alarm", values, "did=?", new String[]{did});
        db.close();
    }

    /**
     * 人脸数据相关
     ***/
    public int getFaceDataSize() {
        // Counts face rows across all accounts.
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.query(TABLE_FACE,
                new String[]{
                        "_id"
                }, null, null, null, null, null);
        int count = c.getCount();
        c.close();
        db.close();
        return count;
    }

    /**
     * Inserts a face entry with its image blob and returns the new _id; the next overload stores
     * the same fields without img.
     */
    public long addFaceData(FaceBean bean, byte[] img) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", bean.getName());
        values.put("sex", bean.getSex());
        values.put("birthday", bean.getBirthday());
        values.put("errorInfo", bean.getErrorInfo());
        values.put("account", bean.getAccount());
        values.put("imagePath", bean.getImagePath());
        values.put("log", bean.getLog());
        values.put("img", img);

        long id = db.insertOrThrow(TABLE_FACE, null, values);
        db.close();
        return id;
    }

    public long addFaceData(FaceBean bean) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", bean.getName());
        values.put("sex", bean.getSex());
        values.put("birthday", bean.getBirthday());
        values.put("errorInfo", bean.getErrorInfo());
        values.put("account", bean.getAccount());
        values.put("imagePath", bean.getImagePath());
        values.put("log", bean.getLog());

        long id = db.insertOrThrow(TABLE_FACE, null, values);
        db.close();
        return id;
    }

    /**
     * REPLACE deletes any row that clashes with a uniqueness constraint and then inserts. No _id
     * is put, so this acts as a plain insert unless such a clash occurs, and it returns the new
     * row id; updateFace edits a row in place by id instead.
     */
    public long updateFaceData(FaceBean bean) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", bean.getName());
        values.put("sex", bean.getSex());
        values.put("birthday", bean.getBirthday());
        values.put("errorInfo", bean.getErrorInfo());
        values.put("account", bean.getAccount());
        values.put("imagePath", bean.getImagePath());
        values.put("log", bean.getLog());

        long id = db.replaceOrThrow(TABLE_FACE, null, values);
        db.close();
        return id;
    }

    /**
     * Deletes all faces of an account and returns how many rows went, not an id.
     */
    public int removeFaceDataByAccount(String account) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int id = db.delete(TABLE_FACE, "account=?", new String[]{account});
        db.close();
        return id;
    }

    /**
     * Returns the number of rows deleted, 0 or 1, reusing the parameter variable for it.
     */
    public int removeFaceDataByID(int id) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        id = db.delete(TABLE_FACE, "_id=?", new String[]{String.valueOf(id)});
        db.close();
        return id;
    }

    /**
     * Stores image bytes for one face and returns the rows changed, 0 when the id is absent.
     */
    public int updateFaceImg(int id, byte[] img) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("img", img);
        int row = db.update(TABLE_FACE, values, "_id=?", new String[]{String.valueOf(id)});
        db.close();
        return row;
    }

    /**
     * Overwrites the text fields of the face whose _id equals bean.getId(); img is left as is.
     * Returns the rows updated.
     */
    public int updateFace(FaceBean bean) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", bean.getName());
        values.put("sex", bean.getSex());
        values.put("birthday", bean.getBirthday());
        values.put("errorInfo", bean.getErrorInfo());
        values.put("account", bean.getAccount());
        values.put("imagePath", bean.getImagePath());
        values.put("log", bean.getLog());
        int row = db.update(TABLE_FACE, values, "_id = '" + bean.getId() + "'", null);
        db.close();
        return row;
    }

    /**
     * Returns an account's faces without their images, since img is not in the projection;
     * getFaceImgById reads it for one face at a time.
     */
    public List<FaceBean> getFaceList(String account) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.query(TABLE_FACE, new String[]{
                "_id", "name", "sex", "birthday", "errorInfo", "account", "imagePath", "log"
        }, "account=?", new String[]{account}, null, null, null);
        List<FaceBean> list = new ArrayList<>();

        while (c.moveToNext()) {
            FaceBean item = new FaceBean();
            item.setId(c.getInt(0));
            item.setName(c.getString(1));
            item.setSex(c.getInt(2));
            item.setBirthday(c.getString(3));
            item.setErrorInfo(c.getString(4));
            item.setAccount(c.getString(5));
            item.setImagePath(c.getString(6));
            item.setLog(c.getString(7));
            list.add(item);
        }

        c.close();
        db.close();
        return list;
    }

    /**
     * Always returns a bean: when no row has this id its fields keep FaceBean defaults, so null
     * cannot signal a missing face.
     */
    public FaceBean getFaceByID(int id) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.query(TABLE_FACE, new String[]{
                "_id", "name", "sex", "birthday", "errorInfo", "account", "imagePath", "log"
        }, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
        FaceBean item = new FaceBean();
        while (c.moveToNext()) {
            item.setId(c.getInt(0));
            item.setName(c.getString(1));
            item.setSex(c.getInt(2));
            item.setBirthday(c.getString(3));
            item.setErrorInfo(c.getString(4));
            item.setAccount(c.getString(5));
            item.setImagePath(c.getString(6));
            item.setLog(c.getString(7));
        }

        c.close();
        db.close();
        return item;
    }

    /**
     * Returns the face's img blob, or null when the row is absent or holds no image.
     */
    public byte[] getFaceImgById(int id) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.query(TABLE_FACE, new String[]{
                "img"
        }, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
        byte[] img = null;
        while (c.moveToNext()) {
            img = c.getBlob(0);
        }
        c.close();
        db.close();
        return img;
    }

    /**
     * P6预置点相关
     ***/
    public long addPtzData(PtzPresetPoint bean) {
        // Inserts a preset point and returns its new _id; image bytes can be added later through
        // updatePtzImg.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("did", bean.did);
        values.put("channel", bean.channel);
        values.put("account", bean.account);
        values.put("name", bean.name);
        values.put("position", bean.position);
        values.put("imgUrl", bean.imgUrl);

        long id = db.insertOrThrow(TABLE_PTZ, null, values);
        db.close();
        return id;
    }

    /**
     * Deletes one preset by _id and returns 0 or 1.
     */
    public int removePtzDataById(long id) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int row = db.delete(TABLE_PTZ, "_id=?", new String[]{String.valueOf(id)});
        db.close();
        return row;
    }

    /**
     * Deletes every preset of the device, across all channels and accounts, and returns the rows
     * deleted.
     */
    public int removePtzDataByDidAndChannel(String did) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int row = db.delete(TABLE_PTZ, "did=?", new String[]{did});
        db.close();
        return row;
    }

    /**
     * Deletes presets matching all four keys, with channel and position bound as strings; returns
     * the rows deleted.
     */
    public int removePtzDataByDidAndChannel(String account, String did, int channel, int position) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int id = db.delete(TABLE_PTZ, "account=? and did=? and channel=? and position=?",
                new String[]{account, did, String.valueOf(channel), String.valueOf(position)});
        db.close();
        return id;
    }

    /**
     * Rewrites a preset's fields, finding the row by bean.dbid; img is not changed.
     */
    public int updatePtz(PtzPresetPoint bean) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("did", bean.did);
        values.put("channel", bean.channel);
        values.put("account", bean.account);
        values.put("name", bean.name);
        values.put("position", bean.position);
        values.put("imgUrl", bean.imgUrl);

        int row = db.update(TABLE_PTZ, values, "_id = '" + bean.dbid + "'", null);
        db.close();
        return row;
    }

    /**
     * Stores image bytes for one preset; the list queries below do not read this column.
     */
    public int updatePtzImg(int id, byte[] img) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("img", img);
        int row = db.update(TABLE_PTZ, values, "_id=?", new String[]{String.valueOf(id)});
        db.close();
        return row;
    }

    /**
     * Returns an account's presets for one device across all channels, highest position first; no
     * match gives an empty list.
     */
    public List<PtzPresetPoint> getPtzList(String account, String did) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.query(TABLE_PTZ, new String[]{
                "_id", "did", "channel", "account", "name", "position", "imgUrl"
        }, "account=? and did=?", new String[]{account, did}, null, null, "position DESC");
        List<PtzPresetPoint> list = new ArrayList<>();
        PtzPresetPoint item = null;
        while (c.moveToNext()) {
            item = new PtzPresetPoint();
            item.dbid = c.getInt(0);
            item.did = c.getString(1);
            item.channel = c.getInt(2);
            item.account = c.getString(3);
            item.name = c.getString(4);
            item.position = c.getInt(5);
            item.imgUrl = c.getString(6);
            list.add(item);
        }

        c.close();
        db.close();
        return list;
    }

    /**
     * Same as getPtzList but limited to one channel, bound as a string.
     */
    public List<PtzPresetPoint> getPtzListByChannel(String account, String did, int channel) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.query(TABLE_PTZ, new String[]{
                "_id", "did", "channel", "account", "name", "position", "imgUrl"
        }, "account=? and did=? and channel=?", new String[]{account, did, String.valueOf(channel)}, null, null, "position DESC");
        List<PtzPresetPoint> list = new ArrayList<>();
        PtzPresetPoint item = null;
        while (c.moveToNext()) {
            item = new PtzPresetPoint();
            item.dbid = c.getInt(0);
            item.did = c.getString(1);
            item.channel = c.getInt(2);
            item.account = c.getString(3);
            item.name = c.getString(4);
            item.position = c.getInt(5);
            item.imgUrl = c.getString(6);
            list.add(item);
        }

        c.close();
        db.close();
        return list;
    }
}
