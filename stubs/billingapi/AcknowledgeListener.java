package billingapi;

import com.android.billingclient.api.BillingResult;

/** Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener. */
public interface AcknowledgeListener {
  void onAcknowledged(BillingResult billingResult);
}
