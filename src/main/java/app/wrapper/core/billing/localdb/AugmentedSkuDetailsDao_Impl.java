/*
 * Runs the SQL behind AugmentedSkuDetailsDao on a RoomDatabase. insert binds one
 * AugmentedSkuDetails into an INSERT OR REPLACE inside a transaction. getSkuDetails builds a query
 * with one placeholder per sku and wraps it in a LiveData that reruns whenever the
 * AugmentedSkuDetails table changes.
 */
package app.wrapper.core.billing.localdb;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class AugmentedSkuDetailsDao_Impl implements AugmentedSkuDetailsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAugmentedSkuDetails;

  public AugmentedSkuDetailsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Built once per DAO and reused by every insert.
    this.__insertionAdapterOfAugmentedSkuDetails = new EntityInsertionAdapter<AugmentedSkuDetails>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row whose sku, the primary key, already exists overwrite the old one;
        // the nine placeholders follow the column order that bind fills.
        return "INSERT OR REPLACE INTO `AugmentedSkuDetails`(`canPurchase`,`priceMicros`,`subscriptionPeriod`,`sku`,`type`,`price`,`title`,`description`,`originalJson`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AugmentedSkuDetails value) {
        // SQLite has no boolean type, so canPurchase is stored as 1 or 0 and read back as
        // non-zero.
        stmt.bindLong(1, value.getCanPurchase() ? 1 : 0);
        if (value.getPriceMicros() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getPriceMicros());
        }
        bindText(stmt, 3, value.getSubscriptionPeriod());
        // sku is non-null in the entity, so it is bound without a null check.
        stmt.bindString(4, value.getSku());
        bindText(stmt, 5, value.getType());
        bindText(stmt, 6, value.getPrice());
        bindText(stmt, 7, value.getTitle());
        bindText(stmt, 8, value.getDescription());
        bindText(stmt, 9, value.getOriginalJson());
      }

      // Nullable text columns go through here, binding NULL instead of handing null to bindString.
      private void bindText(SupportSQLiteStatement stmt, int index, String text) {
        if (text == null) {
          stmt.bindNull(index);
        } else {
          stmt.bindString(index, text);
        }
      }
    };
  }

  @Override
  public void insert(AugmentedSkuDetails augmentedSkuDetails) {
    // Without setTransactionSuccessful, endTransaction rolls back, so an insert that throws leaves
    // the table unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAugmentedSkuDetails.insert(augmentedSkuDetails);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<AugmentedSkuDetails>> getSkuDetails(List<String> skus) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM AugmentedSkuDetails WHERE sku IN (");
    final int _inputSize = skus.size();
    // One placeholder per sku: three skus give IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement lives as long as the LiveData, since every recompute reuses it, and is
    // released in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    for (String _item : skus) {
      _statement.bindString(_argIndex, _item);
      _argIndex ++;
    }
    return new ComputableLiveData<List<AugmentedSkuDetails>>() {
      private Observer _observer;

      @Override
      protected List<AugmentedSkuDetails> compute() {
        // The table observer is added on the first compute only and is held weakly by the tracker,
        // so it does not keep this LiveData alive; each change to the table calls invalidate,
        // which runs compute again.
        if (_observer == null) {
          _observer = new Observer("AugmentedSkuDetails") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfCanPurchase = _cursor.getColumnIndexOrThrow("canPurchase");
          final int _cursorIndexOfPriceMicros = _cursor.getColumnIndexOrThrow("priceMicros");
          final int _cursorIndexOfSubscriptionPeriod = _cursor.getColumnIndexOrThrow("subscriptionPeriod");
          final int _cursorIndexOfSku = _cursor.getColumnIndexOrThrow("sku");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfOriginalJson = _cursor.getColumnIndexOrThrow("originalJson");
          // The list is sized by the row count; no matching rows give an empty list, not null.
          final List<AugmentedSkuDetails> _result = new ArrayList<AugmentedSkuDetails>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            // The isNull check keeps a NULL priceMicros as null instead of reading it as a number.
            final Long _tmpPriceMicros = _cursor.isNull(_cursorIndexOfPriceMicros) ? null : _cursor.getLong(_cursorIndexOfPriceMicros);
            _result.add(new AugmentedSkuDetails(_cursor.getInt(_cursorIndexOfCanPurchase) != 0, _tmpPriceMicros,
                _cursor.getString(_cursorIndexOfSubscriptionPeriod), _cursor.getString(_cursorIndexOfSku),
                _cursor.getString(_cursorIndexOfType), _cursor.getString(_cursorIndexOfPrice),
                _cursor.getString(_cursorIndexOfTitle), _cursor.getString(_cursorIndexOfDescription),
                _cursor.getString(_cursorIndexOfOriginalJson)));
          }
          return _result;
        } finally {
          // Closed in finally, so a column lookup that throws still frees the cursor.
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
