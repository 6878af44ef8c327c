package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's ProductDetails: a = currency code, b = the one-time offer
 * (its a = price), c = product id, e = title.
 */
public class ProductDetails {
  private final String productId;
  private final String title;
  private final Offer offer;

  ProductDetails(String productId, String title, double price) {
    this.productId = productId;
    this.title = title;
    this.offer = new Offer(price);
  }

  public String a() {
    // The same currency for every product, not the store's.
    return "JPY";
  }

  public Offer b() {
    return offer;
  }

  public String c() {
    return productId;
  }

  public String e() {
    return title;
  }

  public static class Offer {
    private final double price;

    Offer(double price) {
      this.price = price;
    }

    public double a() {
      return price;
    }
  }
}
