package com.android.billingclient.api;

/** Part of the Play billing stand-in (see BillingClient): a paid purchase of a product. */
public class Purchase {
  public final String sku;
  public final String purchaseToken;

  public Purchase(String sku, String purchaseToken) {
    this.sku = sku;
    this.purchaseToken = purchaseToken;
  }
}
