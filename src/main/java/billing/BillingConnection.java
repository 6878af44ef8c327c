/*
 * Adapts a BillingClientWrapper to a set of abstract hooks. The constructor builds the wrapper as
 * an anonymous subclass whose callbacks forward to handleInventory, handlePurchaseResult,
 * onPurchasesReady and notifyError. Those methods in turn call onInventory, onPurchaseResult or
 * onAlreadyOwned, onPurchasesRestored and onError. A subclass implements the hooks and drives the
 * store through setDeveloperPayload, restore and dispose. ownedSkus is the one value the callbacks
 * share: each purchase report that is not routed to onAlreadyOwned overwrites it, and a restore
 * empties it along with the stored entitlements.
 */
package billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import game.syronor.billing.BillingManager2;

/**
 * Turns wrapper callbacks into the abstract hooks below, and keeps ownedSkus so a repeat delivery
 * of an owned item can be routed to onAlreadyOwned.
 */
public abstract class BillingConnection {

    private String          developerPayload = "";
    /**
     * Assigned in the constructor, so it is non-null once construction finishes; dispose still
     * checks for null because the field is public.
     */
    public BillingClientWrapper client; // googleplay service
    private List            skuList;
    private boolean         initialized;
    private Activity        activity;
    private String          packageName;
    /**
     * A comma-separated SKU list that handlePurchaseResult compares against each new report.
     */
    private String          ownedSkus;

    public BillingConnection(Activity context, String ownedSkus, List skuList) {
        activity = context;
        initialized = true;
        this.ownedSkus = ownedSkus;
        // Copied so later changes to the caller's list do not reach the product queries.
        this.skuList = new ArrayList(skuList);
        this.packageName = context.getPackageName();

        // The wrapper gets the copied list, not the caller's list.
        client = new BillingClientWrapper(context, this.skuList) {
            @Override
            public void onSkuTableReady(SkuTable skuTable, List skuDetails) {
                handleInventory(skuTable,  skuDetails);
            }
            @Override
            public void onItemPurchased(int purchaseResponse, String skus, String payload) {
                handlePurchaseResult(purchaseResponse, skus, payload);
            }
            @Override
            public void onAllPurchasesProcessed(List delayPurchasesList) {
                onPurchasesReady(delayPurchasesList);
            }
            @Override
            public void onError(String errorMessage) {
                notifyError(errorMessage);
            }

            @Override
            public void onRestoredItems(List restoredList) {
                // Runs before restored purchases are processed; with ownedSkus empty, restored
                // one-time items reach onPurchaseResult instead of onAlreadyOwned.
                BillingManager2.clearEntitlements(BillingConnection.this.activity.getApplicationContext());
                BillingConnection.this.ownedSkus = "";
            }

        };
    }

    /**
     * purchasesList holds sku:result:count strings and is null when no purchase was recorded.
     */
    public void onPurchasesReady(List purchasesList) {
        // Every batch the wrapper reports through onAllPurchasesProcessed passes through here
        // unchanged, so onPurchasesRestored must accept null.
        onPurchasesRestored(purchasesList);
    }

    public void notifyError(String errorMessage) {
        onError(errorMessage);
    }

    /**
     * Despite the name, returns true only when every non-empty SKU in newSkus appears in
     * ownedSkus. Owned "a,b" with new "a" gives true, with new "a,c" false. An empty newSkus is
     * always true; an empty ownedSkus with non-empty newSkus is false.
     */
    public boolean containsAnySku(String ownedSkus, String newSkus)
    {
        // This check comes before the ownedSkus check, so two empty strings also give true.
        if(newSkus.equals("")) return true;
        if(ownedSkus.equals("")) return false;

        String owned[] = ownedSkus.split(",");
        String news[] = newSkus.split(",");
        boolean returnValue = true;

        for (String v: news){
            if(!v.equals("")) {
                // For each non-empty new SKU, the inner loop ends with returnValue true only if
                // some non-empty owned entry equals it. For example, c against a,b sets false
                // twice, and the outer loop then stops.
                for (String w : owned) {
                    if (!w.equals("")) {
                        if (v.equals(w)) {
                            returnValue = true;
                            break;
                        }
                        returnValue = false;
                    }
                }
                if(returnValue == false) break;  // １つもマッチするものがない
            }
        }
        return returnValue;
    }

    public abstract void onError(String errorMessage);

    public void dispose() {
        // Only disconnects the wrapper; ownedSkus and the other fields are left as they are.
        if (client != null) {
            client.disconnect();
        }
    }

    public void handleInventory(SkuTable skuTable,List skuDetails) {
        onInventory(skuTable, skuDetails);
    }
    public abstract void onInventory(SkuTable skuTable,List skuDetails);
    public abstract void onPurchaseResult(int errorCode, String[] itemArray, String itemIds, String[] tokenArray);
    public abstract void onAlreadyOwned();

    public void handlePurchaseResult(int purchaseResponse, String skus, String payload) {
        // Only a success with an empty payload whose SKUs are all owned counts as already owned.
        if((purchaseResponse == 0) && containsAnySku(ownedSkus,skus) && payload.equals("")) {
            onAlreadyOwned();  // このアイテムはすでにオーナーされている
        } else {
            // ownedSkus is replaced by skus, not merged; a consumable report passes an empty
            // string and so clears it.
            ownedSkus = skus;
            // With limit 0 trailing empty strings are dropped, but an empty input still yields one
            // empty element, so items and tokens are never empty arrays.
            String items[]  = skus.split(",", 0);
            // Worked case: skus a,b with payload t1,t2 gives items [a, b] and tokens [t1, t2],
            // while an empty payload gives tokens [""].
            String tokens[] = payload.split(",", 0);
            initialized = true;
            onPurchaseResult(purchaseResponse, items, skus, tokens);
        }
    }
    public abstract void onPurchasesRestored(List purchasesList);

    /**
     * productId is passed on as the product to launch; developerPayload only keeps a copy.
     */
    public void setDeveloperPayload(String productId) { developerPayload = productId; client.launchPurchase(productId); }
    /**
     * Results arrive later through the wrapper callbacks, onRestoredItems and then
     * onAllPurchasesProcessed, not as a return value.
     */
    public void restore()       { client.restore(); }

}
