package billingapi;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/** Stand-in for Google Play Billing's PurchasesUpdatedListener. */
public interface PurchaseUpdateListener {
  void onPurchaseUpdate(BillingResult billingResult, List purchases);
}
