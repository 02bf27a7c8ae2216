/*
 * Checks the billing Room database stored in a file under Robolectric. The tests confirm that its
 * four tables exist, that a table not matching its entity is caught by validation, and that each
 * DAO inserts, replaces a row with the same key and reads rows back. The database comes from the
 * companion's getInstance, and closeDb closes it and clears the static instance after every test.
 * Blocking DAO calls run on a single-thread executor, while LiveData queries are observed from the
 * test thread with the main looper pumped until the expected value arrives.
 */
package app.wrapper.core.billing.localdb

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.arch.persistence.room.Room
import android.arch.persistence.room.migration.Migration
import android.arch.persistence.db.SupportSQLiteDatabase
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import com.quameren.wrapper.billing.model.BillingProducts
import com.quameren.wrapper.billingrepo.localdb.LocalBillingDb
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocalBillingDbTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Opened on first use; because closeDb nulls the static instance, the next use of getInstance
     * can build a new one.
     */
    private val db by lazy { LocalBillingDb.companion.getInstance(context) }
    private val io = Executors.newSingleThreadExecutor()

    @After
    fun closeDb() {
        // closeDb also runs partway through a test; on the later call instance is already null,
        // and shutdown on a stopped executor does nothing.
        LocalBillingDb.instance?.close()
        LocalBillingDb.instance = null
        io.shutdown()
    }

    // Room refuses queries on the main thread, which is the test's thread under Robolectric.
    private fun <T> onIo(block: () -> T): T = io.submit(block).get()

    /**
     * Waits until the value equals expected or 20 seconds pass, idling the main looper every 10 ms
     * so main-thread dispatch can run; on timeout, the assert shows the last value seen.
     */
    private fun <T> LiveData<T>.awaitValue(expected: T) {
        var last: T? = null
        val observer = Observer<T> { last = it }
        observeForever(observer)
        val end = System.currentTimeMillis() + 20000
        while (last != expected && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        removeObserver(observer)
        assertEquals(expected, last)
    }

    @Test
    fun opensCreatesAndValidatesTheFourTables() {
        val tables = mutableListOf<String>()
        db.openHelper.writableDatabase.query("SELECT name FROM sqlite_master WHERE type = 'table'").use {
            while (it.moveToNext()) tables.add(it.getString(0))
        }
        assertTrue(tables.containsAll(listOf("purchase_table", "gold_status", "platinum_status", "AugmentedSkuDetails")))
        closeDb()

        // A migration from version 2 makes Room validate the tables it finds.
        val path = context.getDatabasePath("purchase_db")
        // Each reopen builds a separate Room instance, forces the file open through
        // writableDatabase and closes it again, so any validation failure surfaces inside reopen.
        fun reopen() = Room.databaseBuilder(context, LocalBillingDb::class.java, "purchase_db")
            .addMigrations(object : Migration(2, 1) { override fun migrate(database: SupportSQLiteDatabase) {} })
            .build().apply { openHelper.writableDatabase; close() }
        // Setting user_version to 2 sends the next open down the migration path; this first reopen
        // passes because the tables still match.
        SQLiteDatabase.openOrCreateDatabase(path, null).apply { version = 2; close() }
        reopen()
        SQLiteDatabase.openOrCreateDatabase(path, null).apply {
            // AugmentedSkuDetails is rebuilt with only two columns and the version is raised
            // again, so validation after the empty migration finds the table wrong and throws
            // IllegalStateException.
            execSQL("DROP TABLE `AugmentedSkuDetails`")
            execSQL("CREATE TABLE `AugmentedSkuDetails` (`canPurchase` INTEGER NOT NULL, `sku` TEXT NOT NULL, PRIMARY KEY(`sku`))")
            version = 2
            close()
        }
        try {
            reopen()
            fail()
        } catch (e: IllegalStateException) {
            assertTrue(e.message!!.startsWith("Migration didn't properly handle AugmentedSkuDetails"))
        }
    }

    @Test
    fun purchasesAreStoredReplacedAndReadBack() {
        val dao = db.purchaseDao()
        onIo { dao.insert(CachedPurchase("{\"orderId\":\"a\"}")) }
        // Read back, the first purchase carries 1 in its second field; inserting with that same 1
        // replaces the row, so only b remains.
        assertEquals(listOf(CachedPurchase("{\"orderId\":\"a\"}", 1)), onIo { dao.getPurchases() })
        onIo { dao.insert(CachedPurchase("{\"orderId\":\"b\"}", 1)) }
        assertEquals(listOf(CachedPurchase("{\"orderId\":\"b\"}", 1)), onIo { dao.getPurchases() })
    }

    @Test
    fun entitlementsAreStoredReplacedAndReadBack() {
        val dao = db.entitlementsDao()
        onIo { dao.insert(GoldStatus(false)); dao.insert(PlatinumStatus(true)) }
        // The LiveData is taken on the test thread; its query runs when it is observed, not here.
        val gold = dao.getGoldStatus()
        gold.awaitValue(GoldStatus(false))
        // The same LiveData follows the replaced row.
        onIo { dao.insert(GoldStatus(true)) }
        gold.awaitValue(GoldStatus(true))
        dao.getPlatinumStatus().awaitValue(PlatinumStatus(true))
    }

    @Test
    fun skuDetailsAreStoredReplacedAndReadBackBySku() {
        val dao = db.skuDetailsDao()
        // sku is passed twice; only sku, price and micros vary between rows.
        fun details(sku: String, price: String, micros: Long?) =
            AugmentedSkuDetails(true, micros, "P1M", sku, "subs", price, sku, null, "{}")
        onIo {
            dao.insert(details("gold_1m_1", "1.00", 1000000))
            dao.insert(details("platinum_1m_1", "2.00", 2000000))
            dao.insert(details("gold_1m_1", "1.50", null))
        }
        // The third insert replaced the first gold row by sku, null micros included, and the
        // platinum row falls outside the list getSkuList returns for gold.
        dao.getSkuDetails(BillingProducts.getSkuList("gold")).awaitValue(listOf(details("gold_1m_1", "1.50", null)))
    }
}
