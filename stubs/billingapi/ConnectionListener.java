package billingapi;

import com.android.billingclient.api.BillingResult;

/** Stand-in for Google Play Billing's BillingClientStateListener. */
public interface ConnectionListener {
  void onSetupFinished(BillingResult billingResult);

  void onDisconnected();
}
