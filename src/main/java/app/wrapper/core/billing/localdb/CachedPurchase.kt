package app.wrapper.core.billing.localdb

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * A purchase as the store handed it back (data), kept in purchase_table.
 */
@Entity(tableName = "purchase_table")
data class CachedPurchase(val data: String, @PrimaryKey(autoGenerate = true) val id: Int = 0)
