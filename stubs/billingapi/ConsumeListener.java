package billingapi;

import com.android.billingclient.api.BillingResult;

/** Stand-in for Google Play Billing's ConsumeResponseListener. */
public interface ConsumeListener {
  void onConsumed(BillingResult billingResult, String purchaseToken);
}
