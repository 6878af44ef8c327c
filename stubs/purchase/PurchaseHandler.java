package purchase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the second store's purchase SDK. connect() connects at once; every purchase
 * answers unpaid (onNotPaid, on the main looper), so nothing is bought and no point is added.
 */
public class PurchaseHandler {
  public boolean connected;

  public PurchaseHandler(Activity activity, String dlResponse, String userKey) {
  }

  public void connect() {
    connected = true;
  }

  public void purchase(String itemId) {
    new Handler(Looper.getMainLooper()).post(this::onNotPaid);
  }

  public void onError(String message) {
  }

  public void onPurchaseSuccess(int points, String[] itemIds, String response, String[] signatures) {
  }

  public void onNotPaid() {
  }
}
