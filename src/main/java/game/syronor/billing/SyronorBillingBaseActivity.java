/*
 * Hosts a shop screen that lists purchasable items from app resources, runs purchases through a
 * market-specific BillingHandler, and reports outcomes to the static BillingManager2.listener.
 * onCreate loads the items, settings and intent extras, checks the network and the Freedom check,
 * then either shows an age-check dialog first or directly creates the handler. The handler is
 * expected to call back into setupItemList, onPurchaseCompleted, onPurchaseFailed or
 * handleBillingError. Those callbacks clear the busy flag and the progress dialog, then refresh
 * the title and list or leave the screen. Without an ITEM_ID extra the activity runs in UPDATE
 * mode: it shows no item list and exits after the handler's refresh finishes.
 */
package game.syronor.billing;

import shop.ArrayIds;
import shop.BillingConfig;
import shop.BillingHandler;
import shop.LayoutIds;
import shop.ShopItem;
import shop.StringIds;
import shop.ThemeIds;
import shop.ViewIds;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import ui.overlay.WebOverlay;

/**
 * 課金画面の共通ベースActivity
 */
public class SyronorBillingBaseActivity extends AppCompatActivity implements BillingDialogFragment.DialogListener{
    /**
     * Every item from resources, in resource order; the adapter and visibleIndexMap refer to items
     * by their index in this list.
     */
    protected ArrayList<ShopItem> items= new ArrayList<>();
    /**
     * Market-specific purchase backend; stays null when the market is neither 1 nor 2, or when
     * onCreate returns early on a network or Freedom failure.
     */
    protected BillingHandler handler;
    /**
     * Market code from BillingManager2.getMarket(): 1 and 2 pick a handler type, and 3 skips the
     * purchase confirmation dialog in startPurchase.
     */
    protected int billingType;
    protected ItemAdapter adapter;
    protected String className;
    /**
     * Read from resources in loadSettings; when true in PURCHASE mode, the age-check dialog runs
     * before the handler is created.
     */
    protected boolean autoPurchase = false;
    protected int purchaseLimit = 0;
    protected BillingManager2 billing;
    /**
     * Maps a list row position (Integer) to an index in items, holding only purchasable items;
     * rows at or past its size are the footer.
     */
    private final HashMap visibleIndexMap= new HashMap<>();
    /**
     * Item id chosen in startPurchase, kept until the confirmation dialog's positive button passes
     * it to handler.purchase.
     */
    private String pendingItemId;
    private ProgressDialog progressDialog;
    private Handler uiHandler;
    /**
     * Pending 60-second timeout for the current progress dialog; showProgress replaces it and
     * dismissProgress cancels it.
     */
    private Runnable timeoutTask;

    protected enum PurchaseMode { PURCHASE, UPDATE }
    /**
     * Switched to UPDATE by readIntent when the intent has no ITEM_ID array; UPDATE hides the item
     * list and leaves the screen after any purchase result.
     */
    private PurchaseMode mode = PurchaseMode.PURCHASE;
    /**
     * Non-null while the footer's web overlay is open; back presses close the overlay first, and
     * the title shows the overlay title meanwhile.
     */
    private WebOverlay overlay = null;

    protected String unitSuffix = ""; //課金単位の接尾辞
    protected String unitPrefix = ""; //課金単位の接頭辞
    /**
     * Ensures the "nothing to buy" status message appears at most once, even though getView runs
     * for many rows.
     */
    private boolean emptyMessageShown = false;
    public boolean busy = false;//課金処理中

    private boolean appStart = false;//appstart時のみ true

    @Override
    protected void onCreate(Bundle savedInstanceState) {
         // The theme must be set before super.onCreate and setContentView so that the views are
         // inflated with it.
         setTheme(ThemeIds.Billing_Theme);//テーマの指定
        super.onCreate(savedInstanceState);
        // A status of -1 means no orientation is forced; any other value is passed straight to
        // setRequestedOrientation.
        if(BillingManager2.getStatus() != -1) {
            setRequestedOrientation(BillingManager2.getStatus());//画面方向設定
        }

        setContentView(LayoutIds.activity);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        this.billing = new BillingManager2(getApplicationContext());//課金初期化
        final Intent intent = this.getIntent();
        appStart = intent.getBooleanExtra("APPSTART", false);//課金画面呼び出し種別
        uiHandler = new Handler();

        this.showProgress(getString(StringIds.loading));//ローディングダイアログ表示

        // Items must be loaded before readIntent, because readIntent deselects the items not named
        // in the intent.
        items= loadItems(this);//商品一覧を読み込み
        // Settings must be read before the autoPurchase branch below.
        this.loadSettings();//設定情報読み込み
        this.readIntent(intent);//インテントから商品・活性情報を取得
        this.billingType = billing.getMarket();//課金種別の取得

        //ネットワーク接続チェック
        if(!HttpHelper.isNetworkAvailable(this)){
            this.dismissProgress();
            this.showMessage(getString(StringIds.connection_error),true,"CONNECTION");
            return;
        }

        //Freedomチェック
        if (BillingManager2.hasFreedomApp(getApplicationContext())) {
            this.dismissProgress();
            this.showMessage(getString(StringIds.billing_error_prefix) + "\nBILLINGERROR_ILLEGAL_EXCEPTION\n" + getString(StringIds.billing_error_suffix),true,"FREEDOM");
            return;
        }
        refreshTitle();

        //購入指定時
        if (this.autoPurchase && this.mode == PurchaseMode.PURCHASE){

           showStartupDialog();//起動ダイアログ表示開始

        } else {
            initPurchaseHandler();
        }
        emptyMessageShown = false;

        BillingManager2.updateServerDay(SyronorBillingBaseActivity.this);
    }

    /**
     * Re-reads the market code and creates the matching handler; for any code other than 1 or 2,
     * handler stays null and init is skipped.
     */
    protected void initPurchaseHandler(){
        this.billingType = billing.getMarket();
        if (this.billingType == 1) {
            this.handler = new BillingManager(this);
        }
        else if (this.billingType == 2) {
            this.handler = new ActivityBilling(this);
        }
        if (this.handler != null) {
            this.handler.init();
        }
    }


    /**
     * インテントから商品・活性情報を取得
     */
    private void readIntent(final Intent intent) {

        // The ITEM_ID extra restricts which items stay selectable. For example, ids {"a","c"} with
        // items a, b, c set b.selected to false. Items in the list keep whatever selected value
        // they already had.
        className = intent.getStringExtra("CLASS_NAME");//インテントの取得
        final String[]   ids = intent.getStringArrayExtra("ITEM_ID");
        if (ids == null) {
            this.mode = PurchaseMode.UPDATE;
        }
        else {
            final List list = Arrays.asList(ids);
            for (ShopItem item : items) {
                if (!list.contains(item.id)) {
                    item.selected = false;
                }
            }
        }
    }

    /**
     * リソースから商品一覧を読み込み
     */
    public static ArrayList loadItems(final Context context) {
        final Resources res = context.getResources();
        String[]        id;
        String[]        name;
        String[]        label;
        String[]        description;
        int[]           points;
        TypedArray      icons;

        id = res.getStringArray(ArrayIds.ITEM_IDS);
        name = res.getStringArray(ArrayIds.ITEM_NAMES);
        label = res.getStringArray(ArrayIds.ITEM_LABELS);
        description = res.getStringArray(ArrayIds.ITEM_DESCRIPTIONS);
        points = res.getIntArray(ArrayIds.ITEM_POINTS);
        icons = res.obtainTypedArray(ArrayIds.ITEM_ICONS);
        final ArrayList result = new ArrayList();
        for (int i = 0; i < id.length; i++) {
            final ShopItem item = new ShopItem();
            item.id = id[i];
            try {
                item.name = name[i];
            } catch(Exception e){}
            try {
                item.labelOverride = label[i];
            } catch(Exception e){}
            item.points = points[i];
            try {
                // Stops icon lookup at the TypedArray's length, so a shorter icon array leaves
                // later items without an icon.
                if (icons.length() > i) {
                    item.icon = icons.getDrawable(i);
                }
            } catch(Exception e){}
            result.add(item);
        }
        return result;
    }

    /**
     * 課金設定を読み込み
     */
    protected void loadSettings() {
        // Each resource read has its own try, so a missing resource keeps that field's default
        // (false or "") without affecting the others.
        final Resources res = this.getResources();
        try {
            this.autoPurchase = res.getBoolean(BillingConfig.AUTO_PURCHASE);//自動購入
        } catch(Exception e){}
        try {
            this.unitSuffix = res.getString(StringIds.unit_suffix);//課金単位の接尾辞
        } catch(Exception e){}
        try {
            this.unitPrefix = res.getString(StringIds.unit_prefix);//課金単位の接頭辞
        } catch(Exception e){}

        // Stored here; the status and purchasable checks query BillingManager2.getConfiguredLimit
        // directly rather than reading this field.
        this.purchaseLimit = BillingManager2.getConfiguredLimit(this);//課金上限取得
    }

    /**
     * 購入失敗時の処理
     */
    public void onPurchaseFailed(final String stat) {
        busy = false;
        this.dismissProgress();
        if (BillingManager2.listener != null) {
            BillingManager2.listener.onError(stat);
        }
        if (this.mode == PurchaseMode.UPDATE) {
            handleBackAction();
        }
    }

    /**
     * 購入成功時の処理
     */
    public void onPurchaseCompleted(final String billingInfo) {
        busy = false;
        this.dismissProgress();
        if (this.mode == PurchaseMode.UPDATE) {
            handleBackAction();
        }
        else {
            if (BillingManager2.listener != null) {
                BillingManager2.listener.onPending(billingInfo);
            }
            this.refreshTitle();
            if (this.adapter != null) {
                this.adapter.refreshItems();
            }
        }
    }

    /**
     * Back has three outcomes. An open overlay is only closed. While busy (a purchase in flight)
     * nothing happens. Otherwise the listener gets onNotPaid and the activity finishes.
     */
    protected void handleBackAction() {
        if (this.overlay != null) {
            this.overlay.close();
            this.overlay = null;
        } else if(!busy){
            //戻るシグナルはonNotPaidに適用
            if (BillingManager2.listener != null) {
                BillingManager2.listener.onNotPaid();
            }
            this.finish();
        }
        this.refreshTitle();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Consumes the back key so the default finish never bypasses the overlay and busy checks.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.handleBackAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item){
        if(item.getItemId() == android.R.id.home) {
            this.handleBackAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Summarises why items cannot be bought, checking enabled items against the lifetime, monthly
     * and play-pass limits. Priority on return is 6, 3, 2, 5 (no enabled item), 4, then 0. A null
     * argument means all items.
     */
    public int getStatusCode(final ArrayList items) {
        int req_disable  = 1;//有効なアイテムが1つもない

        //ポイント上限を超えるかチェック
        boolean overMax = false;
        boolean overMonth = false;
        boolean overPlayPass = false;

        for (Iterator itr = (items != null ? items : this.items).iterator(); itr.hasNext();) {
            final ShopItem item= (ShopItem)itr.next();
            if (!item.enabled) {//有効でない
                continue;
            }
            // Example: points 500, current 9800, max 10000 gives 10300 > 10000, so overMax is set.
            if (item.points+billing.getPointNow() > this.billing.getMaxPoint()) {
                overMax = true;
            }
            // A monthly limit of 0 or less disables this check.
            if(item.points + BillingManager2.getMonthlyPoint(this) > BillingManager2.getMonthlyLimit(this) && BillingManager2.getMonthlyLimit(this)>0) {
                overMonth = true;
            }
            if (BillingManager2.isPlayPassEntitled(this) && item.points+ BillingManager2.getPlayPassDayLimit(this) > BillingManager2.getConfiguredLimit(this) && BillingManager2.getConfiguredLimit(this)>0){
                overPlayPass= true;//プレイパスモード時の上限超え
            }
            req_disable = 0;//有効なアイテムがある
        }
        //全アイテムが0ポイントかつ所持済みかチェック
        boolean hasGoods= true;
        for (Iterator itr = (items != null ? items : this.items).iterator(); itr.hasNext();) {
            final ShopItem item= (ShopItem)itr.next();
            // && binds tighter than ||, so hasGoods stays true only if every item has points ≤ 0
            // and every zero-point item is already entitled. An empty list keeps it true, but
            // req_disable then returns 5 first.
            if (item.points>0 || item.points==0 && !BillingManager2.getEntitledItems(this).contains(item.id)){
                hasGoods= false;
                break;
            }
        }
        if (overPlayPass){
            //プレイパスモード時の上限超え
            return 6;
        }
        if (overMonth){
            //月額上限超え
            return 3;
        }
        if (overMax) {
            //上限超え
            return 2;
        }
        if (req_disable != 0) {
            //有効なアイテムが1つもない
            return 5;
        }
        if (hasGoods) {
            //すべて所持済み
            return 4;
        }
        //通常
        return 0;
    }


   /**
    * Turns getStatusCode's result into a display string; code 0, or any code without a branch,
    * yields status_none.
    */
   public String getStatusMessage(ArrayList items) {
        if (items == null) {
            items = this.items;
        }
        int statusCode = this.getStatusCode(items);
        String status = getString(StringIds.status_none);
       if (statusCode == 6) {
           status = getString(StringIds.status_play_pass_limit);
       }
        if (statusCode == 3) {
            status = getString(StringIds.status_monthly_limit);
        }
        if (statusCode == 2) {
            status = getString(StringIds.status_point_limit);
        }
        if (statusCode == 4) {
            // For code 4 the wording depends on how many items were checked; an empty list keeps
            // status_none.
            if (items.size()==1){
                status = getString(StringIds.status_purchased_one);
            }else if (items.size() > 1){
                status = getString(StringIds.status_purchased_many);
            }
        }
        if (statusCode == 5) {
           status = getString(StringIds.status_all_owned);
        }
        return status;
    }

    /**
     * Shows the age-check flow; when it returns, the loading dialog is closed and a confirmation
     * fragment is added whose OK action shows loading again and creates the handler.
     */
    protected void showStartupDialog() {
        AgeCheckDialog.show2(this,new AgeCheckDialog.AgeCheckCallback() {
            @Override
            public void onResult(AgeCheckDialog.AgeCheckData result) {
                dismissProgress();//ローディングダイアログを閉じる
                final Runnable onOk = new Runnable() {
                    @Override
                    public void run() {
                        showProgress(getString(StringIds.loading));// 商品一覧の取得開始
                        initPurchaseHandler();
                    }
                };

                // No cancel action is passed, so cancelling does not create a handler.
                final Runnable onCancel = null;
                final AgeCheckDialog fragment = AgeCheckDialog.newInstance(SyronorBillingBaseActivity.this, result, onOk, onCancel);
                final FragmentManager manager = SyronorBillingBaseActivity.this.getSupportFragmentManager();
                final FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(fragment, null);
                transaction.commit();
            }
        });
    }

    /**
     * Runs once the handler is ready. It closes loading and notifies onComplete. UPDATE mode
     * delegates to handler.refresh, while PURCHASE mode inflates the header and binds the list.
     */
    protected void setupItemList() {
        this.dismissProgress();
        if (BillingManager2.listener != null) {
            BillingManager2.listener.onComplete();
        }
        if (this.mode == PurchaseMode.UPDATE) {
            this.handler.refresh();
        }
        else {
            final LayoutInflater layouter = LayoutInflater.from(this);
            layouter.inflate(LayoutIds.activity_header, (ViewGroup)findViewById(ViewIds.container));
            this.adapter = new ItemAdapter();
            final ListView list = (ListView)findViewById(ViewIds.list);
            list.requestFocus();
            list.setAdapter(this.adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView parent,final View view,final int position,final long id) {
                    //商品行
                    if(position < visibleIndexMap.size()){
                        final ShopItem item= items.get((Integer) visibleIndexMap.get(position));
                        // An item can stop being purchasable between binding and tapping, so the
                        // check is repeated here and the reason shown instead.
                        if (isItemPurchasable(item)) {
                            startPurchase(item.id);
                        }
                        else {
                            final String info = getStatusMessage(new ArrayList(Arrays.asList(item)));
                            showMessage(info,true,"NA");
                        }
                    }else if(position == visibleIndexMap.size()) {
                        // Only one overlay at a time; a second footer tap while one is open is
                        // ignored.
                        if (overlay != null) {
                            return;
                        }

                        overlay = new WebOverlay(SyronorBillingBaseActivity.this) {
                            @Override
                            public void onHide() {
                                // onHide may run off the UI thread, so clearing overlay and the
                                // title update are posted to it.
                                SyronorBillingBaseActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        overlay = null;
                                        refreshTitle();
                                    }
                                });
                                super.onHide();
                            }
                        };
                        refreshTitle();
                        // If opening the overlay throws, the exception is swallowed and overlay
                        // stays non-null, so the title keeps the overlay title until onHide runs.
                        try {
                            final ViewGroup layout = (ViewGroup)findViewById(ViewIds.container);
                            if (layout != null) {
                                overlay.open(layout);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Applies, in order, the selected flag, lifetime limit, monthly limit (only when above 0),
     * play-pass item exclusion, play-pass daily limit (only when entitled and the configured limit
     * is above 0), and owned zero-point items. Any failure returns false.
     */
    public boolean isItemPurchasable(final ShopItem item) {
        final Context ctx = getApplicationContext();
        if (!item.selected) {
            return false;
        }
        if (item.points+ this.billing.getPointNow() > this.billing.getMaxPoint()) {
            return false;
        }
        if(item.points + BillingManager2.getMonthlyPoint(ctx) > BillingManager2.getMonthlyLimit(ctx) && BillingManager2.getMonthlyLimit(ctx)>0) {
            //月額上限超え
            return false;
        }
        // The play-pass item id must be non-null, or equals here throws.
        if (BillingManager2.getPlayPassItemId(getApplicationContext()).equals(item.id)) {
             //プレイパス商品は除外
            return false;
        }
        if (BillingManager2.isPlayPassEntitled(ctx) && item.points+ BillingManager2.getPlayPassDayLimit(ctx) > BillingManager2.getConfiguredLimit(ctx) && BillingManager2.getConfiguredLimit(ctx)>0){
            return false;//プレイパスモード時の上限越え
        }

        if (item.points==0 && BillingManager2.getEntitledItems(SyronorBillingBaseActivity.this).contains(item.id)){
            //0ポイントの所持済みアイテムは除外
            return false;
        }
        return true;
    }

    /**
     * When appStart is true no dialog appears; the failure is reported via onPurchaseFailed with
     * stat instead. Dialog id 3 marks an error, whose negative button leads to handleBackAction,
     * and 2 marks an information message.
     */
    public void showMessage(final String msg,final boolean isError,String stat) {

        if (!appStart) {
            final BillingDialogFragment fragment = BillingDialogFragment.newInstance(isError ? 3 : 2, "", msg, false, this);
            final FragmentManager manager = getSupportFragmentManager();
            final FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(fragment, null);
            transaction.commit();
        } else {
            onPurchaseFailed(stat);
        }
    }

    /**
     * Replaces any existing progress dialog and restarts the 60-second timeout. When the timeout
     * fires, it closes the dialog and reports "TO" through showMessage.
     */
    public void showProgress(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SyronorBillingBaseActivity.this.progressDialog != null) {
                    SyronorBillingBaseActivity.this.progressDialog.dismiss();
                }
                SyronorBillingBaseActivity.this.progressDialog = new ProgressDialog(SyronorBillingBaseActivity.this);
                SyronorBillingBaseActivity.this.progressDialog.setMessage(msg);
                SyronorBillingBaseActivity.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                SyronorBillingBaseActivity.this.progressDialog.setCancelable(false);
                SyronorBillingBaseActivity.this.progressDialog.show();
                //タイムアウト用タイマー
                if (timeoutTask != null) {
                    uiHandler.removeCallbacks(timeoutTask);
                    timeoutTask = null;
                }
                timeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        if (SyronorBillingBaseActivity.this.progressDialog.isShowing()) {
                            SyronorBillingBaseActivity.this.progressDialog.dismiss();
                        }
                        SyronorBillingBaseActivity.this.showMessage(getString(StringIds.timeout_message), true, "TO");
                    }
                };
                uiHandler.postDelayed(timeoutTask, 60000L);//60秒
            }
        });
    }

    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SyronorBillingBaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The dialog is closed on the UI thread, but the timeout is cancelled immediately on the
     * calling thread.
     */
    public void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SyronorBillingBaseActivity.this.progressDialog != null) {
                    SyronorBillingBaseActivity.this.progressDialog.dismiss();
                }
                SyronorBillingBaseActivity.this.progressDialog = null;
            }
        });
        if (timeoutTask != null) {
            uiHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (this.handler != null) {
            this.handler.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Forwards results to the handler before super.
        this.handler.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Updates getIntent(); readIntent runs only from onCreate, so these extras are not re-read
        // here.
        this.setIntent(intent);
    }

    @Override
    protected void onPause() {
        // Leaving the screen closes loading, which also cancels the timeout so it cannot report
        // "TO" in the background.
        this.dismissProgress();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (this.handler != null) {
            this.handler.onResume();
        }
        super.onResume();
    }

    @Override
    public void onNegative(final int id) {
        // Ids match the dialog types created here: 3 is an error from showMessage, and 6 is the
        // not-paid result from showResultDialog, which counts as a completed purchase.
        if(id == 3){//エラーダイアログ
            this.handleBackAction();
        }
        if(id == 5){
            this.finish();
        }

        if(id == 6){//未払いダイアログ
            this.onPurchaseCompleted("");
        }
    }

    @Override
    public void onPositive(final int id) {
        // Id 1 is the purchase confirmation from startPurchase; busy is set first so back presses
        // cannot finish the screen mid-purchase.
        if (id == 1 ) {

            if (HttpHelper.isNetworkAvailable(getApplicationContext())) {
                busy = true;
                showProgress(getString(StringIds.loading));
                handler.purchase(pendingItemId);
            }
            else{
                BillingDialogFragment.showDialog(0,getString(StringIds.connection_error),this);
            }
        }
    }

    /**
     * Prices are blanked in the list while the play pass is entitled.
     */
    public boolean isPriceHidden(){
        return BillingManager2.isPlayPassEntitled(SyronorBillingBaseActivity.this);//非表示
    }

    /**
     * Market 3 starts the purchase immediately; the other markets first show confirmation dialog
     * 1, and onPositive then buys pendingItemId.
     */
    protected void startPurchase(String itemid) {
        this.pendingItemId = itemid;
        if(this.billingType ==3){
            this.showProgress(getString(StringIds.loading));
            handler.purchase(this.pendingItemId);
        }else {
            BillingDialogFragment fragment = BillingDialogFragment.newInstance(1, "", getString(StringIds.confirm_purchase), true, this);
            FragmentManager manager = SyronorBillingBaseActivity.this.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(fragment, null);
            transaction.commit();
        }
    }


    /**
     * Maps a backend error string to a message and a short status code for showMessage. matches
     * requires a whole-string match, so "ERR1|ERR2|ERR3" accepts exactly one of the three. A null
     * stat only clears busy and loading.
     */
    protected void handleBillingError(final String stat) {
        busy = false;
        this.dismissProgress();
        if (stat == null) {
            return;
        }
        final String msg;
        String    status= stat;
        if (stat.equals("NOTACCESS")) {
            msg = getString(StringIds.not_access);
            status= "NA";
        }
        else if (stat.equals("TIMEOUT")) {
            msg = getString(StringIds.timeout);
            status= "TO";
        }
        else if (stat.equals("ACCESSERROR")) {
            msg = getString(StringIds.access_error);
            status= "AE";
        }
        else if (stat.equals("SUSPENSION")) {
            msg = getString(StringIds.suspension);
            status= "SUSPENTION";
        }
        else if (stat.matches("ERR1|ERR2|ERR3")) {
            msg = getString(StringIds.error);
            status= "ERR";
        }
        else if (stat.matches("BILLINGERROR_NOTSUPPORTED")) {
            msg = getString(StringIds.billing_not_supported);
            status= "BENS";
        }
        else if (stat.matches("BILLINGERROR_RESULT_SERVICE_UNAVAILABLE")) {
            msg = getString(StringIds.service_unavailable);
            status= "BRSU";
        }
        else if (stat.matches("BILLINGERROR_RESULT_BILLING_UNAVAILABLE")) {
            msg = getString(StringIds.billing_unavailable);
            status= "BRBU";
        }
        else if (stat.matches("BILLINGERROR_RESULT_ITEM_UNAVAILABLE")) {
            msg = getString(StringIds.item_unavailable);
            status= "BRIU";
        }
        else if (stat.matches("BILLINGERROR_RESULT_DEVELOPER_ERROR")) {
            msg = getString(StringIds.developer_error);
            status= "BRDE";
        }
        else if (stat.matches("BILLINGERRORNOT_SERVER")) {
            msg = getString(StringIds.server_error);
            status= "BS";
        }
        else if (stat.matches("BILLINGERROR_RESULT_ERROR")) {
            msg = getString(StringIds.result_error);
            status= "BRE";
        }
        else if (stat.matches("BILLINGERROR_NOTREPUEST")) {
            msg = getString(StringIds.not_request);
            status= "BN";
        }
        else if (stat.matches("BILLINGERROR_ITEM_ALREADY_OWNED")) {
            msg = getString(StringIds.item_already_owned);
            status= "BIAO";
        }
        else if (stat.matches("BILLINGERROR_ITEM_NOT_OWNED")) {
            msg = getString(StringIds.item_not_owned);
            status= "BINO";
        }
        else if (stat.matches("BILLINGERROR_VERIFICATION_FAILED")) {
            msg = getString(StringIds.verification_failed);
            status= "BVF";
        }
        else if (stat.matches("NOTPAY")) {//未払い
            final String nopaid = getString(StringIds.not_paid);
            this.showResultDialog(nopaid,"NP");
            Log.e("Purchase", stat);
            return;
        }
        else if (stat.matches("BILLINGERROR_USER_CANCELED")) {//ユーザーキャンセル時はダイアログを出さない
            Log.e("Purchase", stat);
            return;
        }
        else {
            // Unrecognised codes are shown inside the prefix and suffix text and forwarded
            // unchanged as the status.
            this.showMessage(getString(StringIds.billing_error_prefix) + "\n" + stat + "\n" + getString(StringIds.billing_error_suffix), true,stat);
            Log.e("Purchase", stat);
            return;
        }
        this.showMessage(msg, true,status);
        Log.e("Purchase", stat);
    }
    /**
     * Dialog id 6 calls onPurchaseCompleted("") from its negative button; with appStart true the
     * completion is reported at once, with stat as the info.
     */
    private void showResultDialog(String message,String stat){
        if (appStart==false) {
            final BillingDialogFragment fragment = BillingDialogFragment.newInstance(6,"",message,false,this);
            final FragmentManager manager = SyronorBillingBaseActivity.this.getSupportFragmentManager();
            final FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(fragment, null);
            transaction.commit();
        }else {
            onPurchaseCompleted(stat);
        }
    }
    /**
     * Skipped in UPDATE mode. Example: with 300 points, prefix "" and suffix "pt", the title
     * becomes "300pt". Zero points give an empty title, and an open overlay replaces it with the
     * overlay title.
     */
    private void refreshTitle() {
        if(this.mode != PurchaseMode.UPDATE && findViewById(ViewIds.toolbar)!= null) {
            String msg = billing.getPointNow() > 0 ? unitPrefix + billing.getPointNow()+unitSuffix : "";
            String title = overlay != null ? getString(StringIds.overlay_title) : msg;
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle(title);
        }
    }

    /**
     * Shows the purchasable items through visibleIndexMap, followed by one footer row that opens
     * the web overlay.
     */
    protected class ItemAdapter extends BaseAdapter {

        public ItemAdapter() {
            int cnt = 0;
            for (int i = 0; i < items.size(); i++) {
                final ShopItem item = items.get(i);
                if (isItemPurchasable(item)) {
                    visibleIndexMap.put(cnt,i);
                    cnt++;
                }
            }
        }

        /**
         * Clears the map before rebuilding, so positions for items that are no longer purchasable
         * disappear.
         */
        protected void refreshItems() {
            visibleIndexMap.clear();

            int cnt = 0;
            for (int i = 0; i < items.size(); i++) {
                final ShopItem item = items.get(i);
                if (isItemPurchasable(item)) {
                    visibleIndexMap.put(cnt,i);
                    cnt++;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The extra row is the footer, so an empty map still yields one row.
            return visibleIndexMap.size()+1; //末尾にフッター行
        }

        /**
         * Takes an index into items, not a list position; getView converts positions through
         * visibleIndexMap before calling it.
         */
        @Override
        public Object getItem(final int position) {
            //itemsのインデックスで取得
            if(position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            boolean req_build = convertView == null;

            // Rebuilds the position map on every row bind so rows reflect current points and
            // limits.
            int cnt = 0;
            for (int i = 0; i < items.size(); i++) {
                final ShopItem item = items.get(i);
                if (isItemPurchasable(item)) {
                    visibleIndexMap.put(cnt,i);
                    cnt++;
                }
            }

                // With nothing purchasable, the status message is shown once, as a non-error
                // dialog with an empty stat.
                if(visibleIndexMap.size()==0 && !emptyMessageShown){
                    String status = getStatusMessage(null);
                    emptyMessageShown = true;
                    showMessage(status,false,"");
                }

                //商品行の表示 itemによって表示を変える
                if(position < visibleIndexMap.size()){
                    final ShopItem item= (ShopItem)getItem((Integer) visibleIndexMap.get(position));
                    if(convertView != null){
                        // A recycled view is reused only if it is an item row and its icon
                        // visibility fits. The icon is only ever set to GONE here, never back to
                        // VISIBLE, so a mismatched row must be inflated anew.
                        if(convertView.findViewById(ViewIds.price) == null){
                            req_build = true;
                        }
                        else if (convertView.findViewById(ViewIds.icon).getVisibility() == View.GONE && item.icon != null) {
                            req_build = true;
                        }
                        else if (convertView.findViewById(ViewIds.icon).getVisibility() == View.VISIBLE && item.icon == null) {
                            req_build = true;
                        }
                    }
                    if(req_build){
                        final LayoutInflater inflater= (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                        convertView = inflater.inflate(LayoutIds.item,null);

                    }

                    if(item != null) {
                        final TextView nameView = (TextView)convertView.findViewById(ViewIds.name);
                        final TextView priceView = (TextView)convertView.findViewById(ViewIds.price);
                        final TextView pointsView = (TextView)convertView.findViewById(ViewIds.points);
                        final ImageView iconView = (ImageView)convertView.findViewById(ViewIds.icon);
                        if (nameView != null) {
                            nameView.setText(item.name);
                        }
                        if (priceView != null) {
                            if(!isPriceHidden()){
                                // A non-empty priceOverride wins. Otherwise a fractional price
                                // keeps its decimals (1.99 gives prefix "1.99" suffix) and a whole
                                // one is cast to int (120.0 gives "120").
                                priceView.setText(item.priceOverride != null && !"".equals(item.priceOverride) ? item.priceOverride : Math.ceil(item.price)!=Math.floor(item.price) ? getString(StringIds.price_prefix) + item.price + getString(StringIds.price_suffix) : getString(StringIds.price_prefix) + (int)item.price + getString(StringIds.price_suffix));
                            }else {
                                priceView.setText("");
                            }

                        }
                        if (pointsView != null) {

                            // labelOverride takes precedence over points. Otherwise, non-positive
                            // points show nothing, and positive ones show pointsOverride or, for
                            // example, prefix "100" suffix.
                            if (item.labelOverride != null) {
                                pointsView.setText(item.labelOverride);
                            }
                            else{
                                if (item.points <= 0) {
                                    pointsView.setText("");//ポイント0の商品ではラベル表示しない
                                }else{
                                    pointsView.setText(item.pointsOverride != null && !"".equals(item.pointsOverride) ? item.pointsOverride : getString(StringIds.points_prefix) + item.points + getString(StringIds.points_suffix));
                                }
                            }

                        }
                        if(iconView != null && item.icon != null) {
                            iconView.setImageDrawable(item.icon);
                        }
                        else if(iconView != null) {
                            iconView.setVisibility(View.GONE);
                        }
                    }


                }else {
                    //footer
                    if (convertView == null || convertView.findViewById(ViewIds.price) != null) {
                        final LayoutInflater inflater= (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                        final View row= inflater.inflate(LayoutIds.footer,null);
                        return row;
                    }
                }

            return convertView;
        }

    }

}
