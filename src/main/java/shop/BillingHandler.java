/*
 * Declares what the shop screen needs from a store backend: setup, purchase by item id, restore,
 * and the activity-result and lifecycle events it passes on.
 */
package shop;

import android.content.Intent;

/**
 * A store behind the shop screen: Google Play (market 1) or the second store (market 2).
 */
public interface BillingHandler {
    void init();

    void purchase(String itemId);

    /** Restores the purchases the store already holds. */
    void refresh();

    void handleActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void onResume();
}
