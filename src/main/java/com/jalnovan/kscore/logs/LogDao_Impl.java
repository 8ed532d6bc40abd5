/*
 * Implements LogDao over Room: the insert and the two deletes run as suspending transactions, and
 * the three reads return Flows of KsLog rows. Each write wraps its statement in begin,
 * set-successful and end, so an exception before setTransactionSuccessful rolls it back. The
 * deletes reuse shared compiled statements acquired and released around each use, while inserts go
 * through an insertion adapter that binds a KsLog's fields in column order.
 */
package com.jalnovan.kscore.logs;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LogDao_Impl implements LogDao {
  private final RoomDatabase __db;

  // INSERT OR ABORT makes a row whose id already exists fail the insert with a constraint error.
  private final EntityInsertionAdapter<KsLog> __insertionAdapterOfKsLog;

  // Shared statements are compiled once and reused while free; a concurrent second user gets a
  // fresh one.
  private final SharedSQLiteStatement __preparedStmtOfClearDB;

  private final SharedSQLiteStatement __preparedStmtOfClearAllOfType;

  public LogDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfKsLog = new EntityInsertionAdapter<KsLog>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns the default id 0 into NULL, so SQLite assigns the next row id.
        return "INSERT OR ABORT INTO `log_table` (`id`,`timestamp`,`type`,`key`,`value`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final KsLog entity) {
        // Binding order must match the column list: id, timestamp, type, key, value.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTimestamp());
        statement.bindLong(3, entity.getType());
        statement.bindString(4, entity.getKey());
        statement.bindString(5, entity.getValue());
      }
    };
    this.__preparedStmtOfClearDB = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM log_table";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllOfType = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM log_table WHERE type = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertLog(final KsLog ksLog, final Continuation<? super Unit> $completion) {
    // true selects Room's transaction dispatcher unless a transaction is already open; the caller
    // suspends until call() returns or throws.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfKsLog.insert(ksLog);
          // Marking success before the finally is what commits; if the insert throws,
          // endTransaction rolls back and the exception reaches the suspended caller.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object clearDB(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquired outside the transaction and released in the outer finally, so the statement
        // returns to the pool even if the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearDB.acquire();
        try {
          __db.beginTransaction();
          try {
            // Deletes rows of every type, so each open Flow re-runs and emits an empty list.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearDB.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object clearAllOfType(final int type, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllOfType.acquire();
        int _argIndex = 1;
        // The type is bound on each acquisition; clearAllOfType(1) removes the rows that
        // playerLogs and historyLogs both return.
        _stmt.bindLong(_argIndex, type);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearAllOfType.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<KsLog>> getLogs() {
    return createLogsFlow("SELECT * FROM log_table WHERE type = 0 ORDER BY id ASC");
  }

  @Override
  public Flow<List<KsLog>> getPlayerLogs() {
    return createLogsFlow("SELECT * FROM log_table WHERE type = 1 ORDER BY id ASC");
  }

  @Override
  public Flow<List<KsLog>> getHistoryLogs() {
    return createLogsFlow("SELECT * FROM log_table WHERE type = 1 ORDER BY id ASC");
  }

  // The three reads differ only in their SQL; each Flow re-runs whenever `log_table` changes.
  private Flow<List<KsLog>> createLogsFlow(final String _sql) {
    // Acquired once per Flow, with no arguments, and reused by every re-run of call().
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"log_table"}, new Callable<List<KsLog>>() {
      @Override
      @NonNull
      public List<KsLog> call() throws Exception {
        // Each emission opens a fresh cursor and closes it in finally, even if mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by name once per run; a missing column throws
          // IllegalArgumentException instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          // Sized to the row count; an empty table yields an empty list, not null.
          final List<KsLog> _result = new ArrayList<KsLog>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final long _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpKey = _cursor.getString(_cursorIndexOfKey);
            final String _tmpValue = _cursor.getString(_cursorIndexOfValue);
            _result.add(new KsLog(_tmpId,_tmpTimestamp,_tmpType,_tmpKey,_tmpValue));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query goes back only when this Callable is finalized, not when collection of
      // the Flow stops.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // No type converters: each KsLog field is a long, int or string column.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
