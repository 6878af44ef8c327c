/*
 * Connects the shop's item list to a BillingConnection. init builds the client from every ShopItem
 * id plus the stored download response. onInventory then copies price, title and currency onto
 * matching items, disables the rest and rebuilds the list on the UI thread. purchase records the
 * payload as pendingId, and onPurchasesRestored looks for it among "id:status:points" entries to
 * report success or an error code. Purchase results are saved and turned into point and
 * entitlement updates through BillingManager2.
 */
package game.syronor.billing;

import billing.BillingConnection;
import billing.SkuTable;
import shop.ShopItem;
import shop.StringIds;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class BillingManager extends BillingBase {

	private BillingConnection billingClient;
	
	/**
	 * Empty means no purchase is awaited; cleared by refresh and after every restore callback.
	 */
	private String pendingId = "";


	public BillingManager(SyronorBillingBaseActivity activity) {
		super(activity);
	}

	private void initClient() {
		ArrayList<String> skus = new ArrayList<String>();
		for(ShopItem si : activity.items) {
			skus.add(si.id);
		}
		billingClient = new BillingConnection(activity, getDlResponse(), skus){

			@Override
			public void onError(String message) {
				activity.handleBillingError(message);
			}

			@Override
			public void onInventory(SkuTable table, List purchases) {
				HashSet<ShopItem> calledItems = new HashSet<ShopItem>();
				
				for(ShopItem it : activity.items) {

					if(table.containsSku(it.id)){
						ProductDetails hit = null;
						if(purchases != null) {
							// No break, so if several entries match the last one wins.
							for(ProductDetails p : (List<ProductDetails>) purchases) {
								if(p.c().equals(it.id)){
									hit = p;
								}
							}
						}
						if(hit != null) {
							try {
								it.price = hit.b().a();
								it.title = hit.e();
								// Removes every parenthesised part separately, e.g. "Gems (Game)"
								// becomes "Gems ".
								it.title = it.title.replaceAll("\\(.+?\\)", "");
								it.currencyCode = hit.a();
								calledItems.add(it);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				// Items absent from the table or without a matching entry are disabled.
				for(ShopItem it : activity.items){
					if(!calledItems.contains(it)) {
						it.enabled = false;
					}
				}
				
				activity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						activity.setupItemList();
					}
					
				});
				
			}

			@Override
			public void onPurchaseResult(int id, String[] skus, String json,
					String[] signatures) {
				BillingManager.this.handlePurchaseResult(id, skus, json, signatures);
			}

			@Override
			public void onAlreadyOwned() {
				activity.handleBillingError("NOTPAY");
			}

			@Override
			public void onPurchasesRestored(List ids) {
				String errorCode = "";
				if(!pendingId.equals("")){
					for(String s1 : (List<String>) ids) {
						// Example: "abc:OK:100" shows the completed text plus unitPrefix + "100" +
						// unitSuffix and the points-added text; "abc:E1" reports error code E1.
						String[] tmp = s1.split(":");
						if(tmp[0].equals(pendingId)) {
							if(!tmp[1].equals("OK")) {
								errorCode = tmp[1];
								break;
							} else {

								String t1 = activity.getString(StringIds.purchaseCompleted);
								if(tmp[2] != null && !tmp[2].equals("0")){
									String t2 = activity.unitPrefix + tmp[2] + activity.unitSuffix;
									t1 += t2 + " " + activity.getString(StringIds.pointsAdded);
								}
								activity.showToast(t1);
								break;
							}
						}
					}
				}
				// Cleared on every path; with no pending id or no matching entry the purchase is
				// reported as completed.
				pendingId = "";
				if( errorCode.equals("") ) {
					activity.onPurchaseCompleted("");
				} else {
					activity.handleBillingError(errorCode);
				}
			}
		};
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void refresh() {
		billingClient.restore();
		pendingId = "";
	}

	@Override
	public void purchase(String devPayload) {
		billingClient.setDeveloperPayload(devPayload);
		pendingId = devPayload;
	}

	@Override
	public void init() { 
		ApplicationInfo appInfo = null;
		try {
			appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		final String pubKey = appInfo.metaData.getString("android.publickey");

		initClient();
	}
	
	/**
	 * Stores json as the new download response so the next initClient passes it on, then updates
	 * points, refunds and entitlements, adding the play-pass limit only when entitled.
	 */
	protected void handlePurchaseResult(final int index, String[] skus,
			String json, String[] signatures) {
		HashSet<String> removedSkus = new HashSet<String>(Arrays.asList(skus));
		
		String dlRes = "";
		dlRes = json;
		setDlResponse(dlRes);
		BillingManager2.addMonthlyPoints(index, activity);
		BillingManager2.refundPoints(index, activity);
		BillingManager2.addEntitledItems(skus, activity);

		if(BillingManager2.isPlayPassEntitled(activity)) {
			BillingManager2.addPlayPassLimit(index, activity);
		}
		
	}

	@Override
	public void onDestroy() {
		if (billingClient != null) {
			billingClient.dispose();
		}
	}

	@Override
	public void onResume() {
	}

}
