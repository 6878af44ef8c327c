/*
 * Adapts the consume callback so the product id captured at construction comes back to
 * onResultWithPayload along with the result and token.
 */
package billing;

import com.android.billingclient.api.BillingResult;

import billingapi.ConsumeListener;

abstract class ConsumeListenerWithArg implements ConsumeListener {
    private String payload;
    public ConsumeListenerWithArg(String payload) {
        this.payload = payload;
    }
    @Override
    public void onConsumed(BillingResult billingResult, String purchaseToken) {
        onResultWithPayload(billingResult, payload, purchaseToken);
    }

    public abstract void onResultWithPayload(BillingResult results, String pd, String token);
}
