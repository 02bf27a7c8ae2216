package app.wrapper.core.billing.localdb

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * The gold entitlement: one row, so a new status replaces the old one.
 */
@Entity(tableName = "gold_status")
data class GoldStatus(val entitled: Boolean, @PrimaryKey val id: Int = 1)
