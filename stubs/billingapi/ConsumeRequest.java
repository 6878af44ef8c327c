package billingapi;

/** Stand-in for Google Play Billing's ConsumeParams: the purchase token. */
public class ConsumeRequest {
  public final String purchaseToken;

  private ConsumeRequest(String purchaseToken) {
    this.purchaseToken = purchaseToken;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static class Builder {
    private String purchaseToken;

    public Builder setPurchaseToken(String purchaseToken) {
      this.purchaseToken = purchaseToken;
      return this;
    }

    /**
     * Builds without a token too; Play Billing's would throw.
     */
    public ConsumeRequest build() {
      return new ConsumeRequest(purchaseToken);
    }
  }
}
