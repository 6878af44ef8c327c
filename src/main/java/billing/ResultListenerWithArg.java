/*
 * Adapts the acknowledge callback, which carries only a result, by passing the product id given at
 * construction to onResult.
 */
package billing;

import com.android.billingclient.api.BillingResult;

import billingapi.AcknowledgeListener;

abstract class ResultListenerWithArg implements AcknowledgeListener {
    private String payload;

    public ResultListenerWithArg(String payload) {
        this.payload = payload;
    }
    @Override
    public void onAcknowledged(BillingResult billingResult) {
        onResult(billingResult, payload);
    }

    public abstract void onResult(BillingResult billingResult, String pd);
}
