package game.syronor.billing;

import billing.BillingConnection;
import billing.SkuTable;
import billinglib.ShopItem;
import billinglib.StringIds;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.android.billingclient.api.e_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class BillingManager extends BillingBase {

	private BillingConnection billingClient;
	
	private String pendingId = "";


	public BillingManager(SyronorBillingBaseActivity activity) {
		super(activity);
	}

	private void initClient() {
		ArrayList<String> skus = new ArrayList<String>();
		for(ShopItem si : (ArrayList<ShopItem>) activity.items) {
			skus.add(si.sku);
		}
		billingClient = new BillingConnection(activity, getDlResponse(), skus){

			@Override
			public void onError(String message) {
				activity.handleBillingError(message);
			}

			@Override
			public void onInventory(SkuTable table, List purchases) {
				HashSet<ShopItem> calledItems = new HashSet<ShopItem>();
				
				for(ShopItem it : (ArrayList<ShopItem>) activity.items) {

					if(table.containsSku(it.sku)){
						e_2 hit = null;
						if(purchases != null) {
							for(e_2 p : (List<e_2>) purchases) {
								if(p.c().equals(it.sku)){
									hit = p;
								}
							}
						}
						if(hit != null) {
							try {
								it.price = hit.b().a();
								it.title = hit.e();
								it.title = it.title.replaceAll("\\(.+?\\)", "");
								it.currencyCode = hit.a();
								calledItems.add(it);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				for(ShopItem it : (ArrayList<ShopItem>) activity.items){
					if(!calledItems.contains(it)) {
						it.available = false;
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
				handlePurchaseResult(id, skus, json, signatures);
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void restorePurchases() {
		billingClient.restore();
		pendingId = "";
	}

	@Override
	public void startPurchase(String devPayload) {
		billingClient.setDeveloperPayload(devPayload);
		pendingId = devPayload;
	}

	@Override
	public void setup() { 
		ApplicationInfo appInfo = null;
		try {
			appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		final String pubKey = appInfo.metaData.getString("android.publickey");

		initClient();
	}
	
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
