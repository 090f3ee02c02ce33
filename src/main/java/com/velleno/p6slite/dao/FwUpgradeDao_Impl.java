/*
 * Implements FwUpgradeDao on a RoomDatabase by mapping FwUpgradeDbBean fields to the eight columns
 * of fw_upgrade_tab. The constructor builds an insert adapter, an update adapter and a shared
 * delete statement, all bound to the same database. Each write runs in its own transaction, so a
 * thrown error rolls it back. The lookup binds its arguments when called but runs the SELECT only
 * when the returned Single is subscribed, turning the first row into a bean or failing when there
 * is none.
 */
package com.velleno.p6slite.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velleno.p6slite.model.upgrade.FwUpgradeDbBean;

import io.reactivex.Single;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FwUpgradeDao_Impl implements FwUpgradeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FwUpgradeDbBean> __insertionAdapterOfFwUpgradeDbBean;

  private final EntityDeletionOrUpdateAdapter<FwUpgradeDbBean> __updateAdapterOfFwUpgradeDbBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFwUpgradeByUserDid;

  public FwUpgradeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insert binds _id through nullif(?, 0), so a bean whose _id is 0 is written with a NULL
    // key; INSERT OR ABORT makes a constraint conflict throw instead of replacing or skipping the
    // row.
    this.__insertionAdapterOfFwUpgradeDbBean = new EntityInsertionAdapter<FwUpgradeDbBean>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `fw_upgrade_tab` (`_id`,`username`,`did`,`version`,`count`,`interval`,`RemainingCount`,`lastTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, FwUpgradeDbBean value) {
        // Binding order must match the column list in createQuery: 1 _id, 2 username, 3 did, 4
        // version, then the four numeric fields; each nullable string gets an explicit bindNull.
        stmt.bindLong(1, value._id);
        if (value.getUsername() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUsername());
        }
        if (value.getDid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDid());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVersion());
        }
        stmt.bindLong(5, value.getCount());
        stmt.bindLong(6, value.getInterval());
        stmt.bindLong(7, value.getRemainingCount());
        stmt.bindLong(8, value.getLastTime());
      }
    };
    // The update rewrites every column, _id included, of the row whose _id equals the bean's _id
    // (parameter 9), so the bean must carry the key read from the table; a bean whose _id matches
    // no row changes nothing.
    this.__updateAdapterOfFwUpgradeDbBean = new EntityDeletionOrUpdateAdapter<FwUpgradeDbBean>(__db) {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `fw_upgrade_tab` SET `_id` = ?,`username` = ?,`did` = ?,`version` = ?,`count` = ?,`interval` = ?,`RemainingCount` = ?,`lastTime` = ? WHERE `_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, FwUpgradeDbBean value) {
        stmt.bindLong(1, value._id);
        if (value.getUsername() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUsername());
        }
        if (value.getDid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDid());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVersion());
        }
        stmt.bindLong(5, value.getCount());
        stmt.bindLong(6, value.getInterval());
        stmt.bindLong(7, value.getRemainingCount());
        stmt.bindLong(8, value.getLastTime());
        stmt.bindLong(9, value._id);
      }
    };
    this.__preparedStmtOfDeleteFwUpgradeByUserDid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from fw_upgrade_tab where username = ? and did=?";
        return _query;
      }
    };
  }

  @Override
  public long insertFwUpgrade(FwUpgradeDbBean bean) {
    // Room throws here if this blocking write is made while one of its suspending transactions is
    // in progress.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the new row; if the insert throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back.
      long _result = __insertionAdapterOfFwUpgradeDbBean.insertAndReturnId(bean);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateFwUpgrade(FwUpgradeDbBean bean) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows the UPDATE changed, 0 when no row has the bean's _id.
      _total +=__updateAdapterOfFwUpgradeDbBean.handle(bean);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteFwUpgradeByUserDid(String username, String did) {
    __db.assertNotSuspendingTransaction();
    // The compiled delete is reused across calls; it is released in the outer finally, so it goes
    // back to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFwUpgradeByUserDid.acquire();
    int _argIndex = 1;
    // A null username binds NULL, and because username = NULL is never true in SQL, such a call
    // deletes nothing and returns 0.
    if (username == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, username);
    }
    _argIndex = 2;
    if (did == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, did);
    }
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteFwUpgradeByUserDid.release(_stmt);
    }
  }

  @Override
  public Single<FwUpgradeDbBean> getFwUpgradeByAccountDid(String did, String username) {
    final String _sql = "select * from fw_upgrade_tab where did=? and username=? limit 1";
    // The pooled query holds two arguments, bound here when the method is called, while the SELECT
    // itself runs each time the Single is subscribed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (did == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, did);
    }
    _argIndex = 2;
    if (username == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, username);
    }
    return RxRoom.createSingle(new Callable<FwUpgradeDbBean>() {
      @Override
      public FwUpgradeDbBean call() throws Exception {
        // Runs on the subscribing thread; false means the cursor is not copied, and null means no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name, so a column missing from the result throws
          // before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
          final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "interval");
          final int _cursorIndexOfRemainingCount = CursorUtil.getColumnIndexOrThrow(_cursor, "RemainingCount");
          final int _cursorIndexOfLastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTime");
          final FwUpgradeDbBean _result;
          // LIMIT 1 leaves at most one row; the numeric columns are read with getInt except
          // lastTime, which needs getLong.
          if(_cursor.moveToFirst()) {
            _result = new FwUpgradeDbBean();
            _result._id = _cursor.getLong(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfUsername)) {
              _result.setUsername(null);
            } else {
              _result.setUsername(_cursor.getString(_cursorIndexOfUsername));
            }
            if (_cursor.isNull(_cursorIndexOfDid)) {
              _result.setDid(null);
            } else {
              _result.setDid(_cursor.getString(_cursorIndexOfDid));
            }
            if (_cursor.isNull(_cursorIndexOfVersion)) {
              _result.setVersion(null);
            } else {
              _result.setVersion(_cursor.getString(_cursorIndexOfVersion));
            }
            _result.setCount(_cursor.getInt(_cursorIndexOfCount));
            _result.setInterval(_cursor.getInt(_cursorIndexOfInterval));
            _result.setRemainingCount(_cursor.getInt(_cursorIndexOfRemainingCount));
            _result.setLastTime(_cursor.getLong(_cursorIndexOfLastTime));
          } else {
            _result = null;
          }
          // An empty result makes the Single fail with EmptyResultSetException rather than emit
          // null, so callers must handle that error for a username and did pair with no saved row.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Empty because every column maps to a string or a primitive without any type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
