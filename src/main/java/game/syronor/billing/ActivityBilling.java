/*
 * Connects a shop activity to a purchase handler and an item-list loader. init builds the handler
 * first and then requests the item list, whose callbacks copy store prices into the activity's
 * items, disable items the store did not return and rebuild the list. A successful purchase shows
 * a toast, stores the response and rebuilds the handler. It then credits the point balance,
 * monthly total and entitled items through BillingManager2 before telling the activity. refresh,
 * purchase and onResume all use the handler field, so init must run before any of them.
 */
package game.syronor.billing;

import shop.ShopItem;
import shop.StringIds;
import app.remote.ItemListLoader;
import purchase.PurchaseHandler;

import android.content.Intent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

public class ActivityBilling extends BillingBase
{
	private PurchaseHandler purchaseHandler;

	public ActivityBilling(SyronorBillingBaseActivity activity)
	{
		super(activity);
	}

	private void initHandler()
	{
		// Built from the current download response and user key; onPurchased rebuilds it after
		// each purchase so the new handler carries the response just stored.
		purchaseHandler = new PurchaseHandler(this.activity, getDlResponse(), getUserKey(this.activity))
		{

			@Override
			public void onError(String msg)
			{
				// The activity hears about the error before the handler's own default handling
				// runs.
				ActivityBilling.this.activity.handleBillingError(msg);
				super.onError(msg);
			}

			@Override
			public void onPurchaseSuccess(int point, String[] ids, String response, String[] signatures)
			{
				// The activity-side bookkeeping runs before the superclass callback.
				ActivityBilling.this.onPurchased(point, ids, response, signatures);
				super.onPurchaseSuccess(point, ids, response, signatures);

			}

			@Override
			public void onNotPaid()
			{
				// The fixed text "NOTPAY" reaches the activity through the same error path as
				// other failures.
				ActivityBilling.this.activity.handleBillingError("NOTPAY");
				super.onNotPaid();
			}
		};
	}

	private String[] queryInventory()
	{
		ItemListLoader loader = new ItemListLoader(this.activity)
		{
			// Collects every item matched by either callback; onActiveItemsLoaded uses it to
			// decide which items stay enabled.
			private final HashSet activeItems = new HashSet();

			@Override
			public void onItemsLoaded(int count, String[] itemId, int[] price, int[] priceMicro)
			{
				// Each returned id is matched against the activity's items, and the first match
				// gets the price and ends the inner loop; ids with no matching item are ignored.
				for (int t = 0; t < count; t++)
				{
					for (ShopItem entry : ActivityBilling.this.activity.items)
					{
						if (entry.id.equals(itemId[t]))
						{
							entry.price = price[t];
							entry.priceMicro = priceMicro[t];
							activeItems.add(entry);
							break;
						}
					}
				}
			}

			@Override
			public void onError(String error)
			{
				SyronorBillingBaseActivity activity = ActivityBilling.this.activity;
				activity.showMessage(activity.getString(StringIds.itemListError), true, "");
			}

			@Override
			public void onActiveItemsLoaded(int count, String[] itemId, int[] price, int[] priceMicro)
			{
				for (ShopItem entry : ActivityBilling.this.activity.items)
				{
					for (int t = 0; t < count; t++)
					{
						if (entry.id.equals(itemId[t]))
						{
							entry.price = price[t];
							entry.priceMicro = priceMicro[t];
							activeItems.add(entry);
							break;
						}
					}
				}
				// 取得できなかったアイテムは無効にする
				Iterator<ShopItem> i = ActivityBilling.this.activity.items.iterator();
				while (i.hasNext())
				{
					ShopItem next = i.next();
					// Items are only ever switched off here, never back on.
					if (!activeItems.contains(next))
					{
						next.enabled = false;
					}
				}
				ActivityBilling.this.activity.setupItemList();
			}
		};
		// Results reach the callbacks above; nothing is taken from them here, so the method always
		// returns null.
		loader.requestItemList();
		return null;
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	@Override
	public void refresh()
	{
		// Passes an empty item id to the same purchase call used for real items.
		purchaseHandler.purchase("");
	}

	@Override
	public void purchase(String itemId)
	{
		purchaseHandler.purchase(itemId);
	}

	@Override
	public void init()
	{
		initHandler();
		queryInventory();
	}

	protected void onPurchased(int price, String[] items, String answer, String[] signature)
	{
		String message = this.activity.getString(StringIds.purchaseComplete);
		// With prefix "", price 100 and suffix "pt" this gives "100pt"; it is appended to the
		// message only when price is above 0.
		String pointText = this.activity.unitPrefix + price + this.activity.unitSuffix;
		if (price > 0)
		{
			message = message + pointText + " " + this.activity.getString(StringIds.pointAddedSuffix);
		}
		this.activity.showToast(message);
		HashSet tmp = new HashSet(Arrays.asList(items));
		// The response is stored before initHandler so the rebuilt handler is created with it.
		this.setDlResponse(answer);
		this.initHandler();
		// refundPoints(price) calls consumePoints(-price), so a balance of 500 becomes 600 for a
		// price of 100; the monthly total also rises by price.
		BillingManager2.refundPoints(price, this.activity);
		BillingManager2.addMonthlyPoints(price, this.activity);
		BillingManager2.addEntitledItems(items, this.activity);
		this.activity.onPurchaseCompleted("");
	}

	@Override
	public void onResume()
	{
		// Reconnects only when the handler reports no connection; the handler exists only after
		// init.
		if (!purchaseHandler.connected)
		{
			purchaseHandler.connect();
		}
	}
}
