package billingapi;

/** Stand-in for Google Play Billing's AcknowledgePurchaseParams: the purchase token. */
public class AcknowledgeRequest {
  public final String purchaseToken;

  private AcknowledgeRequest(String purchaseToken) {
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
    public AcknowledgeRequest build() {
      return new AcknowledgeRequest(purchaseToken);
    }
  }
}
