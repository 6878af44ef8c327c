package billingapi;

/** Stand-in for Google Play Billing's QueryPurchasesParams (the stand-in keeps in-app purchases only). */
public class PurchasesQuery {
  public static Builder newBuilder() {
    return new Builder();
  }

  public static class Builder {
    /**
     * Drops the type it is given.
     */
    public Builder setProductType(String productType) {
      return this;
    }

    public PurchasesQuery build() {
      return new PurchasesQuery();
    }
  }
}
