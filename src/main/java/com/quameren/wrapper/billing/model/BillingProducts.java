package com.quameren.wrapper.billing.model;

import c.b.h.a.w;

import f.h_2;
import f.y.c.i_2;

import java.util.List;

// SKU identifiers of the subscription products

@h_2(bv = {1, 0, 3}, d1 = {"\0\u001c\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0010 \n\u0002\b\u000b\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0016\u0010\u0010\u001a\b\u0012\u0004\u0012\u00020\u00040\u00072\u0006\u0010\u0011\u001a\u00020\u0004H\u0007R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u001a\u0010\u0006\u001a\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u00040\u00070\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0014\u0010\b\u001a\b\u0012\u0004\u0012\u00020\u00040\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0014\u0010\t\u001a\b\u0012\u0004\u0012\u00020\u00040\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\n\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u000b\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\f\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\r\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u000e\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u000f\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0012"}, d2 = {"Lcom/quameren/wrapper/billing/model/BillingProducts;", "", "()V", "PROUCT_TYPE_GOLD", "", "PROUCT_TYPE_PLATINUM", "SKUS_ALL", "", "SKUS_GOLD", "SKUS_PLATINUM", "SKU_GOLD_12M", "SKU_GOLD_1M", "SKU_GOLD_3M", "SKU_PLATINUM_12M", "SKU_PLATINUM_1M", "SKU_PLATINUM_3M", "getSkuList", "productType", "app_indonesiancupidRelease"}, k = 1, mv = {1, 1, 15})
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
   public static final List<String> SKUS_GOLD = w.g(new String[]{"gold_1m_1", "gold_3m_1", "gold_12m_1"});
   public static final List<String> SKUS_PLATINUM = w.g(new String[]{"platinum_1m_1", "platinum_3m_1", "platinum_12m_1"});
   public static final List<List<String>> SKUS_ALL = w.g(new List[]{SKUS_GOLD, SKUS_PLATINUM});

   public static final List<String> getSkuList(String productType) {
      return i_2.a((Object) productType, (Object) INSTANCE.PROUCT_TYPE_GOLD) ? SKUS_GOLD : SKUS_PLATINUM;
   }
}
