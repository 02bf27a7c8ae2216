/*
 * Implements the billing database's schema and DAO access for Room. createOpenHelper wires a
 * version-1 delegate that creates the purchase, gold status, platinum status and SKU details
 * tables, drops them for destructive migration, runs registered callbacks and checks an existing
 * file against the expected columns. The invalidation tracker watches the same four tables so
 * observable queries rerun after writes. clearAllTables empties all four in one transaction, and
 * each DAO is built lazily once per database and then reused.
 */
package com.quameren.wrapper.billingrepo.localdb;

import android.content.Context;

import app.wrapper.core.billing.localdb.AugmentedSkuDetailsDao;
import app.wrapper.core.billing.localdb.AugmentedSkuDetailsDao_Impl;
import app.wrapper.core.billing.localdb.EntitlementsDao;
import app.wrapper.core.billing.localdb.EntitlementsDao_Impl;
import app.wrapper.core.billing.localdb.PurchaseDao;
import app.wrapper.core.billing.localdb.PurchaseDao_Impl;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.db.framework.FrameworkSQLiteOpenHelperFactory;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Database implementation with four tables. The create, drop and validate steps below and the
 * table list in createInvalidationTracker() must be kept in step with each other.
 */
public class LocalBillingDb_Impl extends LocalBillingDb {
   /**
    * Each DAO field starts null and is filled by its accessor below. Volatile lets the unlocked
    * first check see a fully built DAO.
    */
   public volatile PurchaseDao _purchaseDao;
   public volatile EntitlementsDao _entitlementsDao;
   public volatile AugmentedSkuDetailsDao _skuDetailsDao;

   // Builds the open helper that creates, drops and validates the schema
   @Override
   public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
      // The first hash passed after the delegate must equal the identity hash that createAllTables
      // writes into room_master_table. Room compares the stored value with it on open to detect a
      // schema change.
      RoomOpenHelper openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
         // Creates all tables
         @Override
         public void createAllTables(SupportSQLiteDatabase _db) {
            SupportSQLiteDatabase database = _db;
            // AUTOINCREMENT makes SQLite assign each purchase row a new id that is never reused.
            // The row's content sits in the single data text column.
            database.execSQL("CREATE TABLE IF NOT EXISTS `purchase_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT NOT NULL)");
            // Both status tables use the same two-column shape: an integer entitled flag keyed by
            // id.
            database.execSQL("CREATE TABLE IF NOT EXISTS `gold_status` (`entitled` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS `platinum_status` (`entitled` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            // Keyed by sku, so storing details for a SKU that is already present conflicts with
            // that row instead of adding a second one. Only canPurchase and sku are NOT NULL;
            // every other column may be null.
            database.execSQL("CREATE TABLE IF NOT EXISTS `AugmentedSkuDetails` (`canPurchase` INTEGER NOT NULL, `priceMicros` INTEGER, `subscriptionPeriod` TEXT, `sku` TEXT NOT NULL, `type` TEXT, `price` TEXT, `title` TEXT, `description` TEXT, `originalJson` TEXT, PRIMARY KEY(`sku`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // INSERT OR REPLACE overwrites the single row with id 42, so running creation again
            // leaves exactly one stored hash.
            database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"7c8f364223ea75e94dd03b931440dab1\")");
         }

         // Drops all tables
         @Override
         public void dropAllTables(SupportSQLiteDatabase _db) {
            SupportSQLiteDatabase database = _db;
            // room_master_table is left in place; createAllTables rewrites its hash after a
            // destructive rebuild.
            database.execSQL("DROP TABLE IF EXISTS `purchase_table`");
            database.execSQL("DROP TABLE IF EXISTS `gold_status`");
            database.execSQL("DROP TABLE IF EXISTS `platinum_status`");
            database.execSQL("DROP TABLE IF EXISTS `AugmentedSkuDetails`");
         }

         @Override
         protected void onCreate(SupportSQLiteDatabase _db) {
            // mCallbacks holds callbacks added on the database builder and is null when none were
            // added, hence the guard.
            if (mCallbacks != null) {
               for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                  mCallbacks.get(_i).onCreate(_db);
               }
            }
         }

         // Keeps the opened database and starts the invalidation tracker that LiveData queries use
         @Override
         protected void onOpen(SupportSQLiteDatabase _db) {
            // The database is stored and the invalidation tracker is started before user callbacks
            // run, so those callbacks can already use the database and trigger change tracking.
            mDatabase = _db;
            internalInitInvalidationTracker(_db);
            if (mCallbacks != null) {
               for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                  mCallbacks.get(_i).onOpen(_db);
               }
            }
         }

         // Checks that the existing tables match the expected schema
         @Override
         public void validateMigration(SupportSQLiteDatabase _db) {
            // Tables are checked in order, and the first mismatch throws, so later tables go
            // unchecked. Column arguments are name, type, NOT NULL and primary-key position. For
            // example, id is INTEGER, NOT NULL and position 1 (the only key column), while data
            // has position 0 (not part of the key).
            HashMap _columnsPurchaseTable = new HashMap(2);
            _columnsPurchaseTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
            _columnsPurchaseTable.put("data", new TableInfo.Column("data", "TEXT", true, 0));
            HashSet _foreignKeysPurchaseTable = new HashSet(0);
            HashSet _indicesPurchaseTable = new HashSet(0);
            TableInfo _infoPurchaseTable = new TableInfo("purchase_table", _columnsPurchaseTable, _foreignKeysPurchaseTable, _indicesPurchaseTable);
            TableInfo _existingPurchaseTable = TableInfo.read(_db, "purchase_table");
            if(!_infoPurchaseTable.equals(_existingPurchaseTable)) {
               throw new IllegalStateException("Migration didn't properly handle purchase_table(com.quameren.wrapper.billingrepo.localdb.CachedPurchase).\n Expected:\n" + _infoPurchaseTable + "\n" + " Found:\n" + _existingPurchaseTable);
            } else {
               HashMap _columnsGoldStatus = new HashMap(2);
               _columnsGoldStatus.put("entitled", new TableInfo.Column("entitled", "INTEGER", true, 0));
               _columnsGoldStatus.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
               HashSet _foreignKeysGoldStatus = new HashSet(0);
               HashSet _indicesGoldStatus = new HashSet(0);
               TableInfo _infoGoldStatus = new TableInfo("gold_status", _columnsGoldStatus, _foreignKeysGoldStatus, _indicesGoldStatus);
               TableInfo _existingGoldStatus = TableInfo.read(_db, "gold_status");
               if(!_infoGoldStatus.equals(_existingGoldStatus)) {
                  throw new IllegalStateException("Migration didn't properly handle gold_status(com.quameren.wrapper.billingrepo.localdb.GoldStatus).\n Expected:\n" + _infoGoldStatus + "\n" + " Found:\n" + _existingGoldStatus);
               } else {
                  HashMap _columnsPlatinumStatus = new HashMap(2);
                  _columnsPlatinumStatus.put("entitled", new TableInfo.Column("entitled", "INTEGER", true, 0));
                  _columnsPlatinumStatus.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                  HashSet _foreignKeysPlatinumStatus = new HashSet(0);
                  HashSet _indicesPlatinumStatus = new HashSet(0);
                  TableInfo _infoPlatinumStatus = new TableInfo("platinum_status", _columnsPlatinumStatus, _foreignKeysPlatinumStatus, _indicesPlatinumStatus);
                  TableInfo _existingPlatinumStatus = TableInfo.read(_db, "platinum_status");
                  if(!_infoPlatinumStatus.equals(_existingPlatinumStatus)) {
                     throw new IllegalStateException("Migration didn't properly handle platinum_status(com.quameren.wrapper.billingrepo.localdb.PlatinumStatus).\n Expected:\n" + _infoPlatinumStatus + "\n" + " Found:\n" + _existingPlatinumStatus);
                  } else {
                     HashMap _columnsAugmentedSkuDetails = new HashMap(9);
                     _columnsAugmentedSkuDetails.put("canPurchase", new TableInfo.Column("canPurchase", "INTEGER", true, 0));
                     // Nullable columns are declared with false so they match the schema created
                     // above. A mismatch in any of the nine columns fails the whole check.
                     _columnsAugmentedSkuDetails.put("priceMicros", new TableInfo.Column("priceMicros", "INTEGER", false, 0));
                     _columnsAugmentedSkuDetails.put("subscriptionPeriod", new TableInfo.Column("subscriptionPeriod", "TEXT", false, 0));
                     _columnsAugmentedSkuDetails.put("sku", new TableInfo.Column("sku", "TEXT", true, 1));
                     _columnsAugmentedSkuDetails.put("type", new TableInfo.Column("type", "TEXT", false, 0));
                     _columnsAugmentedSkuDetails.put("price", new TableInfo.Column("price", "TEXT", false, 0));
                     _columnsAugmentedSkuDetails.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                     _columnsAugmentedSkuDetails.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                     _columnsAugmentedSkuDetails.put("originalJson", new TableInfo.Column("originalJson", "TEXT", false, 0));
                     HashSet _foreignKeysAugmentedSkuDetails = new HashSet(0);
                     HashSet _indicesAugmentedSkuDetails = new HashSet(0);
                     TableInfo _infoAugmentedSkuDetails = new TableInfo("AugmentedSkuDetails", _columnsAugmentedSkuDetails, _foreignKeysAugmentedSkuDetails, _indicesAugmentedSkuDetails);
                     TableInfo _existingAugmentedSkuDetails = TableInfo.read(_db, "AugmentedSkuDetails");
                     if(!_infoAugmentedSkuDetails.equals(_existingAugmentedSkuDetails)) {
                        throw new IllegalStateException("Migration didn't properly handle AugmentedSkuDetails(com.quameren.wrapper.billingrepo.localdb.AugmentedSkuDetails).\n Expected:\n" + _infoAugmentedSkuDetails + "\n" + " Found:\n" + _existingAugmentedSkuDetails);
                     }
                  }
               }
            }
         }
      }, "7c8f364223ea75e94dd03b931440dab1", "bd8c3555ee4bd5901ff4a75c1898d25c");
      Context context = configuration.context;
      String name = configuration.name;
      // A null context cannot open a SQLite file, so the check fails early with a clear message.
      if (context == null) {
         throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
      }
      SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(openCallback).build();
      // The cast requires the configuration's factory to be a FrameworkSQLiteOpenHelperFactory;
      // any other factory type throws ClassCastException here.
      return ((FrameworkSQLiteOpenHelperFactory) configuration.sqliteOpenHelperFactory).create(helperConfiguration);
   }

   @Override
   public InvalidationTracker createInvalidationTracker() {
      // These names must match the created tables; a write to any of them notifies observers of
      // queries that read that table.
      return new InvalidationTracker(this, new String[]{"purchase_table", "gold_status", "platinum_status", "AugmentedSkuDetails"});
   }

   @Override
   public void clearAllTables() {
      // Deleting and vacuuming are blocking disk work, so Room rejects calls from the main thread.
      super.assertNotMainThread();
      final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
      try {
         // All four deletes share one transaction, so they either all apply or none do if one
         // throws.
         super.beginTransaction();
         _db.execSQL("DELETE FROM `purchase_table`");
         _db.execSQL("DELETE FROM `gold_status`");
         _db.execSQL("DELETE FROM `platinum_status`");
         _db.execSQL("DELETE FROM `AugmentedSkuDetails`");
         super.setTransactionSuccessful();
      } finally {
         super.endTransaction();
         // The checkpoint runs even after a failed delete, because it is in the finally block. It
         // moves write-ahead-log pages back into the main file before the file is compacted.
         _db.query("PRAGMA wal_checkpoint(FULL)").close();
         // SQLite cannot VACUUM inside a transaction, so compaction is skipped when the caller
         // still holds an outer transaction.
         if (!_db.inTransaction()) {
            _db.execSQL("VACUUM");
         }
      }
   }

   @Override
   public PurchaseDao purchaseDao() {
      // The fast path skips the lock once the DAO exists. The locked second check makes the three
      // accessors, which all lock this database, build each DAO only once.
      if(this._purchaseDao != null) {
         return this._purchaseDao;
      } else {
         synchronized(this) {
            if(this._purchaseDao == null) {
               this._purchaseDao = new PurchaseDao_Impl(this);
            }

            return this._purchaseDao;
         }
      }
   }

   @Override
   public EntitlementsDao entitlementsDao() {
      if(this._entitlementsDao != null) {
         return this._entitlementsDao;
      } else {
         synchronized(this) {
            if(this._entitlementsDao == null) {
               this._entitlementsDao = new EntitlementsDao_Impl(this);
            }

            return this._entitlementsDao;
         }
      }
   }

   @Override
   public AugmentedSkuDetailsDao skuDetailsDao() {
      if(this._skuDetailsDao != null) {
         return this._skuDetailsDao;
      } else {
         synchronized(this) {
            if(this._skuDetailsDao == null) {
               this._skuDetailsDao = new AugmentedSkuDetailsDao_Impl(this);
            }

            return this._skuDetailsDao;
         }
      }
   }
}
