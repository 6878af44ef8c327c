package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing's BillingFlowParams: a = builder, its b = product list, a = build. */
public class BillingFlowParams {
  final List products;

  private BillingFlowParams(List products) {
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

    /**
     * Builds even with no product list, which Play Billing's build refuses.
     */
    public BillingFlowParams a() {
      return new BillingFlowParams(products);
    }
  }

  /** The product to buy: a = builder, its b = product details, a = build. */
  public static class ProductDetailsParams {
    final ProductDetails details;

    private ProductDetailsParams(ProductDetails details) {
      this.details = details;
    }

    public static Builder a() {
      return new Builder();
    }

    public static class Builder {
      private ProductDetails details;

      public Builder b(ProductDetails details) {
        this.details = details;
        return this;
      }

      public ProductDetailsParams a() {
        return new ProductDetailsParams(details);
      }
    }
  }
}
