/*
 * Runs the SQL behind EntitlementsDao on a RoomDatabase for gold_status and platinum_status, which
 * are handled the same way. Each insert writes a status row inside a transaction with INSERT OR
 * REPLACE on its id. Each getter returns a LiveData of the first row that recomputes whenever its
 * own table changes.
 */
package app.wrapper.core.billing.localdb;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import java.util.Set;

@SuppressWarnings("unchecked")
public class EntitlementsDao_Impl implements EntitlementsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfGoldStatus;

  private final EntityInsertionAdapter __insertionAdapterOfPlatinumStatus;

  public EntitlementsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGoldStatus = new EntityInsertionAdapter<GoldStatus>(__db) {
      @Override
      public String createQuery() {
        // With the entity's default id of 1, every insert replaces the same row, so the table
        // keeps a single status.
        return "INSERT OR REPLACE INTO `gold_status`(`entitled`,`id`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GoldStatus value) {
        // entitled is stored as 1 or 0 and read back as non-zero.
        stmt.bindLong(1, value.getEntitled() ? 1 : 0);
        stmt.bindLong(2, value.getId());
      }
    };
    this.__insertionAdapterOfPlatinumStatus = new EntityInsertionAdapter<PlatinumStatus>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `platinum_status`(`entitled`,`id`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlatinumStatus value) {
        stmt.bindLong(1, value.getEntitled() ? 1 : 0);
        stmt.bindLong(2, value.getId());
      }
    };
  }

  @Override
  public void insert(GoldStatus goldStatus) {
    // Without setTransactionSuccessful, endTransaction rolls back, so an insert that throws leaves
    // the table unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfGoldStatus.insert(goldStatus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(PlatinumStatus platinumStatus) {
    __db.beginTransaction();
    try {
      // Same transaction handling as the gold insert.
      __insertionAdapterOfPlatinumStatus.insert(platinumStatus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<GoldStatus> getGoldStatus() {
    final String _sql = "SELECT * FROM gold_status LIMIT 1";
    // There is nothing to bind; the statement lives as long as the LiveData and is released in
    // finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<GoldStatus>() {
      private Observer _observer;

      @Override
      protected GoldStatus compute() {
        // Added on the first compute only and held weakly by the tracker; any change to
        // gold_status calls invalidate, which reruns compute.
        if (_observer == null) {
          _observer = new Observer("gold_status") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfEntitled = _cursor.getColumnIndexOrThrow("entitled");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          // An empty table gives null, so observers receive null until a status has been inserted.
          if(_cursor.moveToFirst()) {
            return new GoldStatus(_cursor.getInt(_cursorIndexOfEntitled) != 0, _cursor.getInt(_cursorIndexOfId));
          }
          return null;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the LiveData is collected, because every recompute runs this same
        // statement.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<PlatinumStatus> getPlatinumStatus() {
    final String _sql = "SELECT * FROM platinum_status LIMIT 1";
    // Same as the gold query, against platinum_status.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<PlatinumStatus>() {
      private Observer _observer;

      @Override
      protected PlatinumStatus compute() {
        if (_observer == null) {
          // Only changes to platinum_status invalidate this LiveData.
          _observer = new Observer("platinum_status") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfEntitled = _cursor.getColumnIndexOrThrow("entitled");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          // LIMIT 1 and moveToFirst give the first row; an empty table yields null.
          if(_cursor.moveToFirst()) {
            return new PlatinumStatus(_cursor.getInt(_cursorIndexOfEntitled) != 0, _cursor.getInt(_cursorIndexOfId));
          }
          return null;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
