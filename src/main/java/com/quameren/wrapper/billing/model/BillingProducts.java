/*
 * Defines the subscription SKU identifiers for the gold and platinum tiers, each in one, three and
 * twelve month variants. They are grouped into a list per tier and one list holding both tiers,
 * and getSkuList picks a tier's list from a product type string.
 */
package com.quameren.wrapper.billing.model;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

// SKU identifiers of the subscription products

public final class BillingProducts {
   public static final String PROUCT_TYPE_GOLD = "gold";
   public static final String PROUCT_TYPE_PLATINUM = "platinum";
   public static final String SKU_GOLD_12M = "gold_12m_1";
   public static final String SKU_GOLD_1M = "gold_1m_1";
   public static final String SKU_GOLD_3M = "gold_3m_1";
   public static final String SKU_PLATINUM_12M = "platinum_12m_1";
   public static final String SKU_PLATINUM_1M = "platinum_1m_1";
   public static final String SKU_PLATINUM_3M = "platinum_3m_1";
   public static final BillingProducts INSTANCE = new BillingProducts();
   public static final List<String> SKUS_GOLD = CollectionsKt.listOf(new String[]{"gold_1m_1", "gold_3m_1", "gold_12m_1"});
   public static final List<String> SKUS_PLATINUM = CollectionsKt.listOf(new String[]{"platinum_1m_1", "platinum_3m_1", "platinum_12m_1"});
   /**
    * Static fields initialize in textual order, so this must stay below the two lists it contains,
    * or it would hold nulls. It lists gold first, then platinum.
    */
   public static final List<List<String>> SKUS_ALL = CollectionsKt.listOf(new List[]{SKUS_GOLD, SKUS_PLATINUM});

   /**
    * Any type other than "gold", including null, yields the platinum list.
    */
   public static final List<String> getSkuList(String productType) {
      return Intrinsics.areEqual(productType, PROUCT_TYPE_GOLD) ? SKUS_GOLD : SKUS_PLATINUM;
   }
}
