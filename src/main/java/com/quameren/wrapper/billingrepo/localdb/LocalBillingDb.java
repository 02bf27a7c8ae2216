package com.quameren.wrapper.billingrepo.localdb;

import android.content.Context;

import app.wrapper.core.billing.localdb.AugmentedSkuDetailsDao;
import app.wrapper.core.billing.localdb.EntitlementsDao;
import app.wrapper.core.billing.localdb.PurchaseDao;

import c.a.c.b.e_2;

import f.h_2;
import f.y.c.f_2;

@h_2(
   bv = {1, 0, 3},
   d1 = {"\0 \n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\b'\u0018\0 \t2\u00020\u0001:\u0001\tB\u0005\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0003\u001a\u00020\u0004H&J\b\u0010\u0005\u001a\u00020\u0006H&J\b\u0010\u0007\u001a\u00020\bH&\u00a8\u0006\n"},
   d2 = {"Lcom/quameren/wrapper/billingrepo/localdb/LocalBillingDb;", "Landroid/arch/persistence/room/RoomDatabase;", "()V", "entitlementsDao", "Lcom/quameren/wrapper/billingrepo/localdb/EntitlementsDao;", "purchaseDao", "Lcom/quameren/wrapper/billingrepo/localdb/PurchaseDao;", "skuDetailsDao", "Lcom/quameren/wrapper/billingrepo/localdb/AugmentedSkuDetailsDao;", "Companion", "app_indonesiancupidRelease"},
   k = 1,
   mv = {1, 1, 15}
)
public abstract class LocalBillingDb extends e_2 {
   private static final String DATABASE_NAME = "purchase_db";
   public static volatile LocalBillingDb instance;
   public static final LocalBillingDb.Companion companion = new LocalBillingDb.Companion((f_2)null);

   public abstract PurchaseDao purchaseDao();

   public abstract EntitlementsDao entitlementsDao();

   public abstract AugmentedSkuDetailsDao skuDetailsDao();

   public static final class Companion {
      public Companion(f_2 $constructor_marker) {
      }

      // Lazily creates the single database instance
      public final LocalBillingDb getInstance(Context context) {
         LocalBillingDb tempInstance = instance;
         if (tempInstance == null) {
            synchronized (this) {
               tempInstance = instance;
               if (tempInstance == null) {
                  Context applicationContext = context.getApplicationContext();
                  if (LocalBillingDb.DATABASE_NAME.trim().length() == 0) {
                     throw new IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
                  }
                  e_2.a builder = new e_2.a<>(applicationContext, LocalBillingDb.class, LocalBillingDb.DATABASE_NAME);
                  builder.h = false;
                  e_2 database = builder.a();
                  instance = (LocalBillingDb) database;
                  tempInstance = (LocalBillingDb) database;
               }
            }
         }
         return tempInstance;
      }
   }
}
