/*
 * Implements HelpDeskDao on a RoomDatabase, mapping HelpDeskDataBean's _id, userId, expires and
 * token to help_desk_tab columns. Writes go through an insert adapter and an update adapter, each
 * inside its own transaction that is marked successful only after the statement returns. The
 * lookup binds the user when called and queries when the Single is subscribed, building the bean
 * through its four-argument constructor.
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

import com.velleno.p6slite.model.helpdesk.HelpDeskDataBean;

import io.reactivex.Single;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HelpDeskDao_Impl implements HelpDeskDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<HelpDeskDataBean> __insertionAdapterOfHelpDeskDataBean;

  private final EntityDeletionOrUpdateAdapter<HelpDeskDataBean> __updateAdapterOfHelpDeskDataBean;

  public HelpDeskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHelpDeskDataBean = new EntityInsertionAdapter<HelpDeskDataBean>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) writes a bean _id of 0 as NULL; OR ABORT turns a constraint conflict into a
        // thrown exception.
        return "INSERT OR ABORT INTO `help_desk_tab` (`_id`,`userId`,`expires`,`token`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, HelpDeskDataBean value) {
        // Parameters follow the column list: _id, userId, expires, token, with null strings bound
        // as NULL.
        stmt.bindLong(1, value._id);
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userId);
        }
        stmt.bindLong(3, value.expires);
        if (value.token == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.token);
        }
      }
    };
    this.__updateAdapterOfHelpDeskDataBean = new EntityDeletionOrUpdateAdapter<HelpDeskDataBean>(__db) {
      @Override
      protected String createQuery() {
        // Every column is overwritten on the row whose _id equals the bean's _id, which is bound
        // again as parameter 5.
        return "UPDATE OR ABORT `help_desk_tab` SET `_id` = ?,`userId` = ?,`expires` = ?,`token` = ? WHERE `_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, HelpDeskDataBean value) {
        stmt.bindLong(1, value._id);
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userId);
        }
        stmt.bindLong(3, value.expires);
        if (value.token == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.token);
        }
        stmt.bindLong(5, value._id);
      }
    };
  }

  @Override
  public long insertHelpDesk(HelpDeskDataBean bean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id; an exception skips setTransactionSuccessful, so endTransaction
      // rolls back.
      long _result = __insertionAdapterOfHelpDeskDataBean.insertAndReturnId(bean);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateHelpDesk(HelpDeskDataBean bean) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Returns the number of rows changed, 0 when no row has the bean's _id.
      _total +=__updateAdapterOfHelpDeskDataBean.handle(bean);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<HelpDeskDataBean> queryHelpDesk(String user) {
    final String _sql = "select * from help_desk_tab where userId = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null user binds NULL, and userId = NULL matches no row, so the Single then fails with
    // EmptyResultSetException.
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    return RxRoom.createSingle(new Callable<HelpDeskDataBean>() {
      @Override
      public HelpDeskDataBean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final HelpDeskDataBean _result;
          // Fields are read into locals first because the bean is built through its constructor
          // rather than through setters.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final long _tmpExpires;
            _tmpExpires = _cursor.getLong(_cursorIndexOfExpires);
            final String _tmpToken;
            if (_cursor.isNull(_cursorIndexOfToken)) {
              _tmpToken = null;
            } else {
              _tmpToken = _cursor.getString(_cursorIndexOfToken);
            }
            _result = new HelpDeskDataBean(
                _tmpId,_tmpUserId,
                _tmpExpires,_tmpToken);
          } else {
            _result = null;
          }
          // A missing row makes the Single fail instead of emitting null.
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

  // Empty because all fields are longs or strings and need no converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
