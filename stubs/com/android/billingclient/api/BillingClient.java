package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import billingapi.AcknowledgeListener;
import billingapi.AcknowledgeRequest;
import billingapi.ConnectionListener;
import billingapi.ConsumeListener;
import billingapi.ConsumeRequest;
import billingapi.ProductDetailsListener;
import billingapi.PurchaseUpdateListener;
import billingapi.PurchasesListener;
import billingapi.PurchasesQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for Google Play Billing's BillingClient: e = newBuilder; h = startConnection,
 * f = queryProductDetailsAsync, g = queryPurchasesAsync, d = launchBillingFlow, b = consumeAsync,
 * a = acknowledgePurchase, c = endConnection. It connects at once and answers on the main looper;
 * product details come from its own small catalogue. A purchase flow answers "user canceled"
 * unless a test has set userPays; then it hands out a purchase, owned until consumed, that
 * carries no valid signature.
 */
public class BillingClient {
  /** Set by a test's own call: the next purchase flow is paid. */
  public static boolean userPays;

  private static final Object[][] CATALOGUE = {
    {"point_100", "100 Points (Game)", 120.0},
    {"point_500", "500 Points (Game)", 490.0},
    {"point_1200", "1200 Points (Game)", 980.0},
    {"supporter_pack", "Supporter Pack (Game)", 360.0},
  };

  /** Purchases handed out, per device (application). */
  private static final Map<Context, List<Purchase>> OWNED = new WeakHashMap<>();

  private final Handler main = new Handler(Looper.getMainLooper());
  private final List<Purchase> owned;
  private final PurchaseUpdateListener listener;

  private BillingClient(Context context, PurchaseUpdateListener listener) {
    this.listener = listener;
    synchronized (OWNED) {
      // Clients on the same application share one owned list: what one client's d adds, another's
      // g returns and its b removes.
      List<Purchase> list = OWNED.get(context.getApplicationContext());
      if (list == null) {
        list = new ArrayList<>();
        OWNED.put(context.getApplicationContext(), list);
      }
      owned = list;
    }
  }

  public static Builder e(Context context) {
    return new Builder(context);
  }

  public static class Builder {
    private final Context context;
    private PurchaseUpdateListener listener;

    Builder(Context context) {
      this.context = context;
    }

    public Builder c(PurchaseUpdateListener listener) {
      this.listener = listener;
      return this;
    }

    /** enablePendingPurchases */
    public Builder b() {
      // Does nothing, yet a() builds anyway; Play Billing's build throws unless pending purchases
      // were enabled.
      return this;
    }

    public BillingClient a() {
      // Also builds with no purchase listener, which Play Billing refuses.
      return new BillingClient(context, listener);
    }
  }

  private static BillingResult ok() {
    return new BillingResult(0);
  }

  public void h(final ConnectionListener connection) {
    // Setup never fails here, and onDisconnected is never called.
    main.post(() -> connection.onSetupFinished(ok()));
  }

  public void f(QueryProductDetailsParams params, final ProductDetailsListener details) {
    final List<ProductDetails> found = new ArrayList<>();
    for (Object product : params.products) {
      for (Object[] entry : CATALOGUE) {
        if (entry[0].equals(((QueryProductDetailsParams.Product) product).productId)) {
          found.add(new ProductDetails((String) entry[0], (String) entry[1], (Double) entry[2]));
        }
      }
    }
    main.post(() -> details.onProductDetails(ok(), found));
  }

  public void g(PurchasesQuery query, final PurchasesListener purchases) {
    // Ignores the query's product type; the callback gets a copy taken at this call.
    final List<Purchase> list = new ArrayList<>(owned);
    main.post(() -> purchases.onPurchases(ok(), list));
  }

  public BillingResult d(Activity activity, BillingFlowParams params) {
    if (!userPays) {
      main.post(() -> listener.onPurchaseUpdate(new BillingResult(1), null));
      return ok();
    }
    userPays = false;
    String productId = ((BillingFlowParams.ProductDetailsParams) params.products.get(0)).details.c();
    final Purchase purchase = new Purchase(productId, "token-" + productId + "-" + System.nanoTime());
    owned.add(purchase);
    final List<Purchase> bought = new ArrayList<>();
    bought.add(purchase);
    main.post(() -> listener.onPurchaseUpdate(ok(), bought));
    return ok();
  }

  public void b(final ConsumeRequest request, final ConsumeListener consumed) {
    owned.removeIf(p -> p.d().equals(request.purchaseToken));
    main.post(() -> consumed.onConsumed(ok(), request.purchaseToken));
  }

  public void a(AcknowledgeRequest request, final AcknowledgeListener acknowledged) {
    for (Purchase p : owned) {
      if (p.d().equals(request.purchaseToken)) {
        p.acknowledged = true;
      }
    }
    main.post(() -> acknowledged.onAcknowledged(ok()));
  }

  /** endConnection */
  public void c() {
  }
}
