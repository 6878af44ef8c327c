package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing's QueryProductDetailsParams: a = builder, its b = product list, a = build. */
public class QueryProductDetailsParams {
  final List products;

  private QueryProductDetailsParams(List products) {
    this.products = products;
  }

  public static Builder a() {
    return new Builder();
  }

  public static class Builder {
    private List products;

    public Builder b(List products) {
      this.products = products;
      return this;
    }

    public QueryProductDetailsParams a() {
      return new QueryProductDetailsParams(products);
    }
  }

  /** One product: a = builder, its b = product id, c = product type, a = build. */
  public static class Product {
    final String productId;

    private Product(String productId) {
      this.productId = productId;
    }

    public static Builder a() {
      return new Builder();
    }

    public static class Builder {
      private String productId;

      public Builder b(String productId) {
        this.productId = productId;
        return this;
      }

      public Builder c(String productType) {
        // Drops the type, so f finds a catalogue id under any type given.
        return this;
      }

      public Product a() {
        return new Product(productId);
      }
    }
  }
}
