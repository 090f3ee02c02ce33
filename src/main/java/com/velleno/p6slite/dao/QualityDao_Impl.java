/*
 * Implements QualityDao on a RoomDatabase for QualityBean rows in quality_tab, whose columns are
 * _id, _did, _account, _channel and _quality. Insert and update each use a prepared adapter inside
 * a transaction that rolls back if the statement throws. The lookup binds device id, channel and
 * account when called and runs the SELECT each time its Single is subscribed. It builds the bean
 * with the five-argument constructor or fails when no row matches.
 */
package com.velleno.p6slite.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velleno.p6slite.model.QualityBean;

import io.reactivex.Single;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class QualityDao_Impl implements QualityDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<QualityBean> __insertionAdapterOfQualityBean;

  private final EntityDeletionOrUpdateAdapter<QualityBean> __updateAdapterOfQualityBean;

  public QualityDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQualityBean = new EntityInsertionAdapter<QualityBean>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) stores an _id of 0 as NULL; OR ABORT makes a conflict throw rather than
        // replace the row.
        return "INSERT OR ABORT INTO `quality_tab` (`_id`,`_did`,`_account`,`_channel`,`_quality`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, QualityBean value) {
        // Binding order matches the column list: _id, _did, _account, _channel, _quality; null
        // strings become NULL.
        stmt.bindLong(1, value._id);
        if (value._did == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value._did);
        }
        if (value._account == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value._account);
        }
        stmt.bindLong(4, value._channel);
        stmt.bindLong(5, value._quality);
      }
    };
    this.__updateAdapterOfQualityBean = new EntityDeletionOrUpdateAdapter<QualityBean>(__db) {
      @Override
      protected String createQuery() {
        // The WHERE clause keys on _id, bound last as parameter 6, so only the row with the bean's
        // _id is rewritten.
        return "UPDATE OR ABORT `quality_tab` SET `_id` = ?,`_did` = ?,`_account` = ?,`_channel` = ?,`_quality` = ? WHERE `_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, QualityBean value) {
        stmt.bindLong(1, value._id);
        if (value._did == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value._did);
        }
        if (value._account == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value._account);
        }
        stmt.bindLong(4, value._channel);
        stmt.bindLong(5, value._quality);
        stmt.bindLong(6, value._id);
      }
    };
  }

  @Override
  public long insertQuality(QualityBean data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id; if the insert throws, endTransaction rolls back because
      // setTransactionSuccessful was not reached.
      long _result = __insertionAdapterOfQualityBean.insertAndReturnId(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateQuality(QualityBean data) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Returns how many rows changed, 0 when no row has the bean's _id.
      _total +=__updateAdapterOfQualityBean.handle(data);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<QualityBean> queryQuality(String did, int channel, String username) {
    final String _sql = "select * from quality_tab where _did=? and _channel=? and _account = ? limit 1";
    // The pooled query is sized for three arguments, bound in the order of the SQL placeholders:
    // did, channel, account.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (did == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, did);
    }
    _argIndex = 2;
    // The int channel widens to a long for binding, since SQLite binds integers as 64-bit values;
    // channel 3 binds as 3.
    _statement.bindLong(_argIndex, channel);
    _argIndex = 3;
    // A null did or username binds NULL, which matches no row under =, so the Single then fails.
    if (username == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, username);
    }
    return RxRoom.createSingle(new Callable<QualityBean>() {
      @Override
      public QualityBean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are resolved by column name; a missing column throws IllegalArgumentException
          // before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "_did");
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "_account");
          final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "_channel");
          final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "_quality");
          final QualityBean _result;
          if(_cursor.moveToFirst()) {
            final long _tmp_id;
            _tmp_id = _cursor.getLong(_cursorIndexOfId);
            final String _tmp_did;
            if (_cursor.isNull(_cursorIndexOfDid)) {
              _tmp_did = null;
            } else {
              _tmp_did = _cursor.getString(_cursorIndexOfDid);
            }
            final String _tmp_account;
            if (_cursor.isNull(_cursorIndexOfAccount)) {
              _tmp_account = null;
            } else {
              _tmp_account = _cursor.getString(_cursorIndexOfAccount);
            }
            final int _tmp_channel;
            _tmp_channel = _cursor.getInt(_cursorIndexOfChannel);
            final int _tmp_quality;
            _tmp_quality = _cursor.getInt(_cursorIndexOfQuality);
            _result = new QualityBean(
                _tmp_id,_tmp_did,
                _tmp_account,_tmp_channel,
                _tmp_quality);
          } else {
            _result = null;
          }
          // An empty result becomes EmptyResultSetException rather than a null emission.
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

  // Empty because every QualityBean column maps to a long, an int or a string.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
