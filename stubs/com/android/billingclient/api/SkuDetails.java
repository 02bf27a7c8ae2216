package com.android.billingclient.api;

/** Part of the Play billing stand-in (see BillingClient): a product as the store offers it. */
public class SkuDetails {
  public final String sku;
  public final String type;
  public final String price;
  public final long priceMicros;
  public final String title;
  public final String description;
  public final String subscriptionPeriod;

  public SkuDetails(String sku, String type, String price, long priceMicros, String title,
      String description, String subscriptionPeriod) {
    this.sku = sku;
    this.type = type;
    this.price = price;
    this.priceMicros = priceMicros;
    this.title = title;
    this.description = description;
    this.subscriptionPeriod = subscriptionPeriod;
  }
}
