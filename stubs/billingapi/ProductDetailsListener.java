package billingapi;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/** Stand-in for Google Play Billing's ProductDetailsResponseListener. */
public interface ProductDetailsListener {
  void onProductDetails(BillingResult billingResult, List productDetailsList);
}
