/*
 * Room access to the gold and platinum entitlement rows: each insert replaces a row with the same
 * id, and each getter gives LiveData of the table's first row, or null when the table is empty.
 */
package app.wrapper.core.billing.localdb

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

@Dao
interface EntitlementsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(goldStatus: GoldStatus)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(platinumStatus: PlatinumStatus)

    @Query("SELECT * FROM gold_status LIMIT 1")
    fun getGoldStatus(): LiveData<GoldStatus>

    @Query("SELECT * FROM platinum_status LIMIT 1")
    fun getPlatinumStatus(): LiveData<PlatinumStatus>
}
