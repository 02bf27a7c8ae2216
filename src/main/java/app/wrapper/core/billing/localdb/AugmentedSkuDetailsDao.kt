/*
 * Room access to cached product details: insert replaces a row with the same sku, and
 * getSkuDetails gives LiveData of the rows whose sku is in the list.
 */
package app.wrapper.core.billing.localdb

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

@Dao
interface AugmentedSkuDetailsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(augmentedSkuDetails: AugmentedSkuDetails)

    @Query("SELECT * FROM AugmentedSkuDetails WHERE sku IN (:skus)")
    fun getSkuDetails(skus: List<String>): LiveData<List<AugmentedSkuDetails>>
}
