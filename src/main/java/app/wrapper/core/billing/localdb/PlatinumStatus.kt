package app.wrapper.core.billing.localdb

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * The platinum entitlement: one row, so a new status replaces the old one.
 */
@Entity(tableName = "platinum_status")
data class PlatinumStatus(val entitled: Boolean, @PrimaryKey val id: Int = 1)
