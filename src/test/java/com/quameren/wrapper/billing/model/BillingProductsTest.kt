/*
 * Checks that getSkuList maps the "gold" type to its three gold SKUs and maps other types,
 * including the unknown "silver", to the platinum list.
 */
package com.quameren.wrapper.billing.model

import org.junit.Assert.assertEquals
import org.junit.Test

class BillingProductsTest {
    @Test
    fun goldGivesTheGoldSkusAndAnyOtherTypeThePlatinumSkus() {
        assertEquals(listOf("gold_1m_1", "gold_3m_1", "gold_12m_1"), BillingProducts.getSkuList("gold"))
        assertEquals(listOf("platinum_1m_1", "platinum_3m_1", "platinum_12m_1"), BillingProducts.getSkuList("platinum"))
        assertEquals(BillingProducts.SKUS_PLATINUM, BillingProducts.getSkuList("silver"))
    }
}
