package app.wrapper.core.billing.localdb

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * A product's details from the store, with whether it can be bought now.
 */
@Entity
data class AugmentedSkuDetails(
    val canPurchase: Boolean,
    val priceMicros: Long?,
    val subscriptionPeriod: String?,
    @PrimaryKey val sku: String,
    val type: String?,
    val price: String?,
    val title: String?,
    val description: String?,
    val originalJson: String?
)
