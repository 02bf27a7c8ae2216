/*
 * Declares the Room database for purchases, gold and platinum entitlements and SKU details, with
 * one DAO per area. The tables and DAO construction are in the LocalBillingDb_Impl subclass.
 * Callers get the one shared database through companion.getInstance, which builds it on first use.
 */
package com.quameren.wrapper.billingrepo.localdb;

import android.content.Context;

import app.wrapper.core.billing.localdb.AugmentedSkuDetailsDao;
import app.wrapper.core.billing.localdb.EntitlementsDao;
import app.wrapper.core.billing.localdb.PurchaseDao;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;

public abstract class LocalBillingDb extends RoomDatabase {
   private static final String DATABASE_NAME = "purchase_db";
   /**
    * Volatile so that a database published inside the lock is fully visible to threads that read
    * it without the lock.
    */
   public static volatile LocalBillingDb instance;
   public static final LocalBillingDb.Companion companion = new LocalBillingDb.Companion();

   public abstract PurchaseDao purchaseDao();

   public abstract EntitlementsDao entitlementsDao();

   public abstract AugmentedSkuDetailsDao skuDetailsDao();

   public static final class Companion {
      private Companion() {
      }

      // Lazily creates the single database instance
      public final LocalBillingDb getInstance(Context context) {
         LocalBillingDb tempInstance = instance;
         if (tempInstance == null) {
            // Double-checked: reading again inside the lock stops two threads that both saw null
            // from building two databases.
            synchronized (this) {
               tempInstance = instance;
               if (tempInstance == null) {
                  // Uses the application context so the long-lived database does not keep an
                  // activity alive.
                  Context applicationContext = context.getApplicationContext();
                  if (LocalBillingDb.DATABASE_NAME.trim().length() == 0) {
                     throw new IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
                  }
                  RoomDatabase.Builder builder = Room.databaseBuilder(applicationContext, LocalBillingDb.class, LocalBillingDb.DATABASE_NAME);
                  // When the stored schema version differs and no migration is defined, Room drops
                  // and recreates the tables, which discards all cached rows.
                  builder.fallbackToDestructiveMigration();
                  RoomDatabase database = builder.build();
                  instance = (LocalBillingDb) database;
                  tempInstance = (LocalBillingDb) database;
               }
            }
         }
         return tempInstance;
      }
   }
}
