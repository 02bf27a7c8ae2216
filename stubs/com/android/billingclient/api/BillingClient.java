package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google Play billing (a billing service, not rebuilt here): the store on this device
 * has no products and nothing is paid. Only a test sets a product catalogue (setCatalogue, which
 * starts the store afresh) and marks a product's purchase paid (setPurchase). A purchase flow hands
 * the listener the paid purchase of the product, or null: unpaid.
 */
public class BillingClient {
  /** Told when a purchase flow ends: the purchase, or null when nothing was paid. */
  public interface PurchasesListener {
    void onPurchaseResult(Purchase purchase);
  }

  private static volatile List<SkuDetails> catalogue = Collections.emptyList();
  private static final Map<String, Purchase> paid = new ConcurrentHashMap<>();

  private final PurchasesListener listener;
  private volatile boolean ready;

  /** Sets the products the store offers; nothing is paid for them yet. */
  public static void setCatalogue(List<SkuDetails> products) {
    catalogue = new ArrayList<>(products);
    paid.clear();
  }

  /** Marks a purchase paid: the next purchase flow of its product hands it back. */
  public static void setPurchase(Purchase purchase) {
    paid.put(purchase.sku, purchase);
  }

  public BillingClient(Context context, PurchasesListener listener) {
    this.listener = listener;
  }

  public void startConnection() {
    ready = true;
  }

  public boolean isReady() {
    return ready;
  }

  public void endConnection() {
    ready = false;
  }

  /** The store's details of the given products. */
  public List<SkuDetails> querySkuDetails(List<String> skus) {
    if (!ready) {
      throw new IllegalStateException("Billing client is not connected");
    }
    List<SkuDetails> found = new ArrayList<>();
    for (SkuDetails details : catalogue) {
      if (skus.contains(details.sku)) {
        found.add(details);
      }
    }
    return found;
  }

  public void launchBillingFlow(Activity activity, String sku) {
    listener.onPurchaseResult(ready ? paid.get(sku) : null);
  }
}
