/*
 * Stores and reads SpsBean rows in the sps_tab table through Room. The constructor builds an
 * insertion adapter and a shared update statement once, and insertSps and updateSps reuse them.
 * Each of those two methods runs its single write inside a database transaction. querySps reads
 * the whole table as an RxJava Single and maps each cursor row into a new SpsBean, keeping NULL
 * string columns as null.
 */
package com.velleno.p6slite.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velleno.p6slite.model.room.SpsBean;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class SpsDao_Impl implements SpsDao {
  private final RoomDatabase __db;

  /**
   * Its INSERT OR ABORT statement makes a constraint conflict, such as a repeated _id, fail the
   * insert instead of replacing the row.
   */
  private final EntityInsertionAdapter<SpsBean> __insertionAdapterOfSpsBean;

  /**
   * One compiled UPDATE statement that callers borrow with acquire and must hand back with
   * release.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSps;

  public SpsDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSpsBean = new EntityInsertionAdapter<SpsBean>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an _id of 0 into NULL, so SQLite assigns the next rowid. A bean with
        // _id 0 gets a fresh id, while a bean with _id 5 is written as 5 and aborts if row 5
        // exists.
        return "INSERT OR ABORT INTO `sps_tab` (`_id`,`_didPrefix`,`_genericSps`,`_realtimeSps`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final SpsBean entity) {
        // Placeholder numbers 1 to 4 follow the column order in the INSERT text.
        statement.bindLong(1, entity._id);
        if (entity._didPrefix == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity._didPrefix);
        }
        if (entity._genericSps == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity._genericSps);
        }
        if (entity._realtimeSps == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity._realtimeSps);
        }
      }
    };
    this.__preparedStmtOfUpdateSps = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholders are the two SPS values first and the prefix last, and updateSps binds
        // them in that order.
        final String _query = "update sps_tab set _genericSps=?, _realtimeSps=? where _didPrefix=?";
        return _query;
      }
    };
  }

  @Override
  public long insertSps(final SpsBean bean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the inserted row, which is the generated key when _id was 0.
      final long _result = __insertionAdapterOfSpsBean.insertAndReturnId(bean);
      // Without this mark, endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateSps(final String didPrefix, final String genericSps, final String realtimeSps) {
    __db.assertNotSuspendingTransaction();
    // The statement is shared, so the finally block below must release it even when execution
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSps.acquire();
    int _argIndex = 1;
    if (genericSps == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, genericSps);
    }
    _argIndex = 2;
    if (realtimeSps == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, realtimeSps);
    }
    _argIndex = 3;
    // In SQL, _didPrefix = NULL is never true, so a null didPrefix updates no rows.
    if (didPrefix == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, didPrefix);
    }
    try {
      __db.beginTransaction();
      try {
        // Counts the changed rows: 0 when no row has the prefix, and more than 1 when several rows
        // share it.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateSps.release(_stmt);
    }
  }

  @Override
  public Single<List<SpsBean>> querySps() {
    final String _sql = "select * from sps_tab";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable runs on each subscription, so every subscriber sees the table as it is then; an
    // empty table gives an empty list.
    return RxRoom.createSingle(new Callable<List<SpsBean>>() {
      @Override
      public List<SpsBean> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The column positions are looked up once before the loop, and a missing column throws
          // here.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfDidPrefix = CursorUtil.getColumnIndexOrThrow(_cursor, "_didPrefix");
          final int _cursorIndexOfGenericSps = CursorUtil.getColumnIndexOrThrow(_cursor, "_genericSps");
          final int _cursorIndexOfRealtimeSps = CursorUtil.getColumnIndexOrThrow(_cursor, "_realtimeSps");
          final List<SpsBean> _result = new ArrayList<SpsBean>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SpsBean _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpDid;
            if (_cursor.isNull(_cursorIndexOfDidPrefix)) {
              _tmpDid = null;
            } else {
              _tmpDid = _cursor.getString(_cursorIndexOfDidPrefix);
            }
            final String _tmpGenericSps;
            if (_cursor.isNull(_cursorIndexOfGenericSps)) {
              _tmpGenericSps = null;
            } else {
              _tmpGenericSps = _cursor.getString(_cursorIndexOfGenericSps);
            }
            final String _tmpRealtimeSps;
            if (_cursor.isNull(_cursorIndexOfRealtimeSps)) {
              _tmpRealtimeSps = null;
            } else {
              _tmpRealtimeSps = _cursor.getString(_cursorIndexOfRealtimeSps);
            }
            // The constructor arguments are id, prefix, generic SPS, realtime SPS, matching the
            // read order above.
            _item = new SpsBean(_tmpId,_tmpDid,_tmpGenericSps,_tmpRealtimeSps);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query object goes back only when this callable is collected, because every
        // subscription reuses it.
        _statement.release();
      }
    });
  }

  /**
   * SpsBean needs no type converters, so the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
