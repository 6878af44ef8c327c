/*
 * Runs in-app billing on top of BillingClient. The constructor starts the connection and queries
 * product details for the given ids as "inapp" products. It then fetches an item table over HTTP
 * for the app's package name and hands both to onSkuTableReady, or reports through onError.
 * Purchases come from onPurchaseUpdate or restoreInternal, and both feed handlePurchases, which
 * turns the list into purchaseQueue. Purchases are then processed one at a time: processPurchase
 * checks each against skuTable and its signature, then consumes, acknowledges or records it, and
 * recordResult schedules the next one until onAllPurchasesProcessed gets the collected lines.
 * skuTable must be loaded before any purchase is processed, because processPurchase and
 * recordResult read it without a null check.
 */
package billing;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import app.remote.HttpFetcher;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import billingapi.AcknowledgeRequest;
import billingapi.ConnectionListener;
import billingapi.ConsumeRequest;
import billingapi.ProductDetailsListener;
import billingapi.PurchaseUpdateListener;
import billingapi.PurchasesListener;
import billingapi.PurchasesQuery;

/**
 * BillingManager の中の実際のBilling通信処理をまとめて行なうクラス
 */
abstract class BillingClientWrapper implements PurchaseUpdateListener  {
    private Activity        activity;
    private BillingClient  billingClient;
    /**
     * Parsed server item table; it stays null until the HTTP fetch started in the constructor
     * returns, and it is assigned only there.
     */
    private SkuTable         skuTable;
    /**
     * Product details from the successful query; findSkuDetails searches this list, so lookups
     * return null until the query has succeeded.
     */
    private List             skuDetails;  // skuDetailsList
    private List             productQueries;
    /**
     * Result lines for the current batch; handlePurchases resets it to null and recordResult
     * creates it lazily, so onAllPurchasesProcessed gets null when nothing was recorded.
     */
    private List             pendingResults;
    private List             restoredPurchases;
    /**
     * Purchases still waiting in the current batch; each handlePurchases call replaces it rather
     * than merging into it.
     */
    private Queue            purchaseQueue;
    /**
     * Main-thread handler that schedules the next queue step after each recorded result.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    public abstract void onSkuTableReady(SkuTable skuTable,List skuDetails);
    /**
     * For a consumable the first argument is its table count and both strings are empty; for a
     * non-consumable it is 0 and the second string is the product id.
     */
    public abstract void onItemPurchased(int purchaseResponse, String skus, String tokens);
    public abstract void onAllPurchasesProcessed(List pendingResultList);
    /**
     * Receives a responseToString label, which is null for unmapped codes, or a server body,
     * ACCESSERROR or NOTPAY.
     */
    public abstract void onError(String errorMessage);
    /**
     * Receives the same list that is processed next, so removals made by the subclass shrink what
     * handlePurchases gets.
     */
    public abstract void onRestoredItems(List restoredList);

    /**
     * Each id in skuList becomes an "inapp" product query, and the callback chain below ends in
     * either onSkuTableReady or onError.
     */
    public BillingClientWrapper(Activity context, List skuList)
    {
        log("googleBilling start");
        activity = context;
        productQueries = new ArrayList();
        // Elements are cast to String, so a non-String entry throws ClassCastException here.
        for(int i=0; i<skuList.size(); i++) {
            productQueries.add(
                    QueryProductDetailsParams.Product
                            .a()
                            .b((String)skuList.get(i))
                            .c("inapp")
                            .a()
            );
        }
        billingClient = BillingClient
                .e(context)
                .c(this) // 購入検知のCallback
                .b()
                .a();
        // Only responseCode 0 continues the chain; any other setup result goes straight to
        // reportResponseCode.
        billingClient.h(new ConnectionListener() {
            @Override
            public void onSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.b();
                if(responseCode == 0) {
                    /*
                     * 利用可能なアイテム一覧をGooglePlayサーバから取得
                     */
                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.a()
                                    .b(productQueries)
                                    .a();

                    billingClient.f(
                            queryProductDetailsParams,
                            new ProductDetailsListener() {
                                @Override
                                public void onProductDetails(BillingResult billingResult, List productDetailsList) {
                                    int responseCode = billingResult.b();
                                    if(responseCode == 0) {
                                        // The details are stored before the server table is
                                        // fetched, so findSkuDetails and launchPurchase work even
                                        // if that fetch later fails.
                                        skuDetails = productDetailsList;
                                        logSkuDetails(skuDetails);
                                        /*
                                         * アイテム一覧をサーバから取得
                                         */
                                        String url = "https://billing.example/app/item/getitemlist.php?pname=" + activity.getPackageName();
                                        new HttpFetcher(activity, url, false) {
                                            @Override
                                            public void onResult(String resStr) {
                                                BillingClientWrapper.this.log("resStr=" + resStr);
                                                // The response body is parsed whatever it contains;
                                                // SkuTable turns an error or empty reply into an
                                                // empty table.
                                                skuTable = new SkuTable(resStr);
                                                if (!skuTable.isEmpty()) {
                                                    // ここがフローになります。
                                                    BillingClientWrapper.this.onSkuTableReady(skuTable, skuDetails);
                                                } else {
                                                    String error = resStr;
                                                    // Bodies mentioning ERR are passed through
                                                    // unchanged; any other unusable body becomes
                                                    // ACCESSERROR, e.g. an empty reply gives
                                                    // SkuTable("") which is empty, so
                                                    // onError("ACCESSERROR").
                                                    if(!error.contains("ERR")) error = "ACCESSERROR";
                                                    BillingClientWrapper.this.onError(error);
                                                }
                                            }
                                        }.execute();
                                    }
                                    else
                                    {
                                        // 商品マスタが取得できなかった。
                                        reportResponseCode(responseCode);
                                    }
                                }
                            }
                    );
                }
                else
                {
                    // セットアップ失敗?
                    reportResponseCode(responseCode);
                }
            }
            // Nothing happens on disconnect; the client is neither rebuilt nor reconnected here.
            @Override
            public void onDisconnected() {
                // このコールバックは、サービスが切断された場合にトリガーされます
            }
        });

    }

    /**
     * Discards every message, so none of the log calls in this class produce output.
     */
    private void log(String message) {
        // ログ出力は行なわない
    }

    /**
     * Builds one line per product, labelled Sku and Price, only to pass to log; a null list gives
     * "No Sku".
     */
    private void logSkuDetails(List skuDetailsList) {
        StringBuffer sbuf = new StringBuffer("");
        if(skuDetailsList != null) {
            for(Object item: skuDetailsList) {
                ProductDetails sd = (ProductDetails)item;
                sbuf.append("Sku=" + sd.c() + " Price=" +
                        sd.b().a() +
                        "\n");
            }
        } else {
            sbuf.append("No Sku");
        }
        log("querySkuDetailsAsync complete! : mySkuDetailsList=" + sbuf.toString());
    }

    /**
     * Signature check
     */
    private boolean verifyPurchaseSignature(String sku, String sig) {
        String publicKey = "";
        try {
            String packageName = activity.getPackageName();
            // The public key is read from the app's manifest meta-data under android.publickey.
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            publicKey = bundle.getString("android.publickey");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The first argument is verified as the signed data and the second as its signature.
        return SignatureVerifier.verifyPurchase(publicKey, sku, sig);
    }

    /**
     * List to Queue
     */
    private Queue toQueue(List purchases) {
        // ArrayDeque rejects null, so a null entry in purchases makes add throw.
        ArrayDeque queue = new ArrayDeque();
        for (Object p : purchases) {
            queue.add(p);
        }
        return queue;
    }

    /**
     * Restore Request
     */
    public void restore() {
        // Same as restoreInternal with an empty mode, which is only logged.
        restoreInternal("");
    }
    /**
     * Restore Request
     */
    public void restoreInternal(String mode) {
        log("restoreRequest call:saveDlItem="+mode);
        // すでに購入されているすべてのアイテムを見つけます
        billingClient.g(
                PurchasesQuery.newBuilder()
                        .setProductType("inapp")
                        .build(),
                new PurchasesListener() {
                    @Override
                    public void onPurchases(BillingResult billingResult, List purchaseList) {
                        int responseCode = billingResult.b();
                        if(responseCode == 0) {
                            // The copy means the subclass callback and the queue work on a list
                            // separate from the one the library passed in.
                            List purchases = new ArrayList(purchaseList);
                            if(!purchases.isEmpty()) {
                                // ここがフローになります。
                                onRestoredItems(purchases);
                                // Re-checked because onRestoredItems receives this same list and
                                // may empty it, in which case NOTPAY is reported instead of
                                // processing.
                                if(!purchases.isEmpty()) {
                                    // Copied after onRestoredItems so the queue is built from
                                    // whatever the subclass left in the list.
                                    restoredPurchases = new ArrayList(purchases);
                                    BillingClientWrapper.this.handlePurchases(restoredPurchases);
                                } else {
                                    onError("NOTPAY");
                                }
                            } else {
                                onError("NOTPAY");
                            }
                        }
                        else
                        {
                            // 購入履歴が取得できなかった。
                            reportResponseCode(responseCode);
                        }
                    }
                }
        );
    }

    @Override
    public void onPurchaseUpdate(BillingResult billingResult, List purchases) {
        log("onPurchasesUpdated call");
        int responseCode = billingResult.b();
        // A success code with a null list falls to reportResponseCode(0), which reaches onError as
        // "OK"; an empty list goes to handlePurchases and ends with onAllPurchasesProcessed(null).
        if(responseCode == 0 && purchases != null) {
            handlePurchases(purchases);
        } else {
            reportResponseCode(responseCode);
        }
    }

    /**
     * Codes that responseToString does not map reach onError as null.
     */
    public void reportResponseCode(int responseCode) {
        onError(responseToString(responseCode));
    }

    /**
     * Several codes share a label: 2 and -1 both give BILLINGERROR_RESULT_SERVICE_UNAVAILABLE, and
     * 5 and 6 both give BILLINGERRORNOT_SERVER; any unlisted code returns null.
     */
    public String responseToString(int responseCode) {
        String errorCode;
        switch(responseCode) {
            case 0:
                errorCode = "OK";
                break;
            case 7:
                errorCode = "BILLINGERROR_ITEM_ALREADY_OWNED";
                break;
            case 8:
                errorCode = "BILLINGERROR_ITEM_NOT_OWNED";
                break;
            case 1:
                errorCode = "BILLINGERROR_USER_CANCELED";
                break;
            case -2:
                errorCode = "BILLINGERROR_NOTSUPPORTED";
                break;
            case 4:
                errorCode = "BILLINGERROR_RESULT_ITEM_UNAVAILABLE";
                break;
            case 2:
            case -1:
                errorCode = "BILLINGERROR_RESULT_SERVICE_UNAVAILABLE";
                break;
            case 3:
                errorCode = "BILLINGERROR_RESULT_BILLING_UNAVAILABLE";
                break;
            case 5:
            case 6:
                errorCode = "BILLINGERRORNOT_SERVER";
                break;
            default:
                errorCode = null;
        }
        return errorCode;
    }

    /**
     * A second call does nothing because the field is nulled, but restore and launchPurchase use
     * billingClient without a check, so they must not run after this.
     */
    public void disconnect() {
        if(billingClient != null) {
            billingClient.c();
            billingClient = null;
        }
    }

    /**
     * productId is looked up among the loaded details; with no match, or before details
     * load, no purchase flow starts.
     */
    public void launchPurchase(String productId) {
        // The params are built before the null check; the flow itself starts only when a matching
        // detail was found.
        ProductDetails productDetails = findSkuDetails(productId);
        BillingFlowParams.ProductDetailsParams productDetailsParams =
                BillingFlowParams.ProductDetailsParams
                        .a()
                        .b(productDetails)
                        .a();
        List productDetailsParamsList = new ArrayList();
        productDetailsParamsList.add(productDetailsParams);

        // 購入フローを開始する
        if(productDetails != null) {
            BillingFlowParams billingFlowParams =
                    BillingFlowParams.a()
                            .b(productDetailsParamsList)
                            .a();

            // The purchase outcome is handled later by onPurchaseUpdate, the listener this object
            // registered when the client was built, not by a return value here.
            billingClient.d(activity, billingFlowParams);
        }
    }

    /**
     * Linear scan that keeps the last match, so with duplicate ids the later entry wins; returns
     * null before details load or when nothing matches.
     */
    public ProductDetails findSkuDetails(String sku) {
        ProductDetails ret = null;
        if(skuDetails != null) {
            for(Object item : skuDetails) {
                ProductDetails details = (ProductDetails)item;
                if(details.c().equals(sku)) ret = details;
            }
        }
        return ret;
    }

    /**
     * Three checks run in order: the first id of purchase.b() must be in skuTable, the signature
     * must verify, and then the state picks the action. With state 1, a table count above 0
     * consumes; otherwise the count for the first id of purchase.f() decides, where 0 acknowledges
     * and anything else records NON_PROCESS. Example: count 5 consumes and then calls
     * onItemPurchased(5, "", "").
     */
    public void processPurchase(Purchase purchase) {
        AcknowledgeRequest acknowledgeParams;
        // アイテムコードの確認、署名検査、購入状態の確認の後、消費または承認を行なう
        purchase.a();
        // skuTable is dereferenced here, so the server table must already be loaded when a
        // purchase arrives.
        if(skuTable.containsSku((String)purchase.b().get(0))) {
            log((String)purchase.b().get(0));
            if(verifyPurchaseSignature(purchase.a(), purchase.e())) { // sigvefication
                int purchaseState = purchase.c();// purchaseState
                log("purchase.itemid="+(String)purchase.b().get(0)+":Token="+purchase.d());
                if(purchaseState == 1) { // purchased
                    // 消耗品と非消耗品map を見て分岐する
                    if(skuTable.getCount((String)purchase.b().get(0)) > 0) { // consume item
                        // 消耗品に対する消費処理
                        ConsumeRequest consumeParams =
                                ConsumeRequest.newBuilder()
                                        .setPurchaseToken(purchase.d())
                                        .build();
                        log("consumeAsync");
                        // The callback records every outcome, success or not, which is what moves
                        // the queue on; onItemPurchased fires only on code 0.
                        billingClient.b(consumeParams,
                                new ConsumeListenerWithArg((String)purchase.b().get(0)) {
                                    @Override
                                    public void onResultWithPayload(BillingResult results, String pd, String token) {
                                        log("onConsumeResponse:"+pd+":token="+token);
                                        int responseCode = results.b();
                                        if(responseCode == 0) {
                                            // Reports the table count for the consumed id, e.g. 5
                                            // for an entry whose count is 5.
                                            onItemPurchased(skuTable.getCount(pd), "", "");
                                        }
                                        recordResult(pd, responseToString(responseCode));
                                    }
                                }
                        );
                    } else { // not consume item
                        // 非消費アイテムの購入処理完了＋Ackの実行
                        if(skuTable.getCount((String)purchase.f().get(0)) == 0) {
                            log("acknowledgePurchase");
                            // A purchase that is already acknowledged skips the request and is
                            // reported and recorded as OK at once.
                            if(purchase.g() == false) {
                                log("購入が非承認");
                                acknowledgeParams =
                                        AcknowledgeRequest.newBuilder()
                                                .setPurchaseToken(purchase.d())
                                                .build();
                                // As with consume, the result is recorded whatever the response
                                // code, and onItemPurchased is called only on code 0.
                                billingClient.a(acknowledgeParams,
                                        new ResultListenerWithArg((String)purchase.f().get(0)) {
                                            @Override
                                            public void onResult(BillingResult results, String pd) {
                                                log("onAcknowledgePurchaseResponse:" + pd);
                                                int responseCode = results.b();
                                                if (responseCode == 0) {
                                                    onItemPurchased(0, pd, "");
                                                }
                                                recordResult(pd, responseToString(responseCode));
                                            }
                                        }
                                );
                            } else {
                                onItemPurchased(0, (String)purchase.f().get(0), "");
                                recordResult((String)purchase.f().get(0), "OK");
                            }
                        } else {
                            // 個数が負の場合は処理しない
                            recordResult((String)purchase.f().get(0), "NON_PROCESS");
                        }
                    }
                } else if(purchaseState == 2) { // pending
                    // 保留中の購入は結果の記録のみ行なう
                    log("PENDING");
                    recordResult((String)purchase.f().get(0), "PENDING");
                } else if(purchaseState == 0) { // unspecified
                    // 未指定の状態。
                    log("UNSPECIFIED_STATE");
                    recordResult((String)purchase.f().get(0), "UNSPECIFIED_STATE");
                }
            } else {
                log("Not purchase id");
                // A failed signature check is recorded as ERR.
                recordResult((String)purchase.f().get(0), "ERR");
            }

        }  else {
            log("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            // An id missing from skuTable is recorded as VERIFYERR.
            recordResult((String)purchase.f().get(0), "VERIFYERR");
        }
    }

    /**
     * Appends "sku:result:count", e.g. "gem:PENDING:3", then posts processNextPurchase with zero
     * delay so the next purchase starts in a later main-thread message instead of inside the
     * current callback; this call is what advances the queue.
     */
    public void recordResult(String sku, String result) {
        if(pendingResults == null) pendingResults = new ArrayList();
        pendingResults.add(sku + ":" + result+":"+skuTable.getCount(sku));

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BillingClientWrapper.this.processNextPurchase(purchaseQueue);
            }
        }, 0);
    }

    /**
     * Replaces purchaseQueue and drops earlier results, so calling this while a batch is running
     * abandons that batch's remaining items; an empty list goes straight to
     * onAllPurchasesProcessed(null).
     */
    public void handlePurchases(List purchases) {
        purchaseQueue = null;
        purchaseQueue = toQueue(purchases);
        pendingResults = null;
        processNextPurchase(purchaseQueue);
    }

    /**
     * poll returns null once the queue is empty, which ends the batch by handing over the
     * collected results.
     */
    public void processNextPurchase(Queue purchases) {
        Purchase pr = (Purchase)purchases.poll();
        if(pr != null) {
            processPurchase(pr);
        } else {
            onAllPurchasesProcessed(pendingResults);
        }
    }
}
