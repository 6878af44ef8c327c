package billingapi;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/** Stand-in for Google Play Billing's PurchasesResponseListener. */
public interface PurchasesListener {
  void onPurchases(BillingResult billingResult, List purchaseList);
}
