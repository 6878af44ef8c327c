/*
 * Fetches the item list for this app's package and splits it into all items and active items for
 * the subclass callbacks. requestItemList first checks for a connected network. It then runs an
 * HttpAsyncTask GET whose response, on the main thread, either becomes an onError code or is split
 * on commas. parseItems then turns the pieces into onItemsLoaded and onActiveItemsLoaded calls.
 */
package app.remote;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class ItemListLoader 
{
	private Activity activity;
	private String packageName;
	private HttpAsyncTask task;
	public ItemListLoader(Activity activity)
	{
		this.activity = activity;
		packageName = activity.getPackageName();
	}
	
	public abstract void onItemsLoaded(int count, String[] names, int[] prices, int[] ids);
	
	public abstract void onActiveItemsLoaded(int count, String[] names, int[] prices, int[] ids);
	public abstract void onError(String err);
	/**
	 * Each item is name=price=id. Items whose third field is above zero are packed from index 0
	 * into the active arrays. The all arrays keep each item at its own index, leaving null and 0
	 * where an entry lacks exactly three fields. For example, "Sword=100=5,Old=50=0" gives an all
	 * count of 2 and an active count of 1, holding only Sword.
	 */
	private void parseItems(String[] items)
	{
		int itemCount = items.length;
		String[] activeNames = new String[itemCount];
		int[] activeIds = new int[itemCount];
		int[] activePrices = new int[itemCount];
		
		String[] allNames = new String[itemCount];
		int[] allIds = new int[itemCount];
		int[] allPrices = new int[itemCount];
		

		int activeCount = 0;
		for (int i = 0; i < itemCount; i++)
		{
			// each entry holds three '='-separated fields
			String[] info = items[i].split("=",0);
			if (info.length == 3)
			{
				final int pts = Integer.parseInt(info[2]);
				if (pts > 0)
				{
					activeNames[activeCount] = info[0];
					activePrices[activeCount] = Integer.parseInt(info[1]);
					activeIds[activeCount] = Integer.parseInt(info[2]);
					activeCount += 1;
				}
				allNames[i] = info[0];
				allPrices[i] = Integer.parseInt(info[1]);
				allIds[i] = Integer.parseInt(info[2]);
			}
		}
		onItemsLoaded(itemCount,allNames,allPrices,allIds);
		onActiveItemsLoaded(activeCount,activeNames,activePrices,activeIds);
	}
	public void requestItemList()
	{
		String itemListUrl = "https://items.example/app/item/getitemlist.php?pname=" + packageName;
		
		final ConnectivityManager connManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = connManager.getActiveNetworkInfo();
		// With no connected active network, no request is made and onError receives NOTACCESS.
		final boolean hasInternet = (info != null && info.isConnected());

		if (hasInternet) {
			task = new HttpAsyncTask(activity,itemListUrl,false)
							{
								public void onResult(String response)
								{
									// An empty body, which HttpAsyncTask also returns for HTTP
									// error statuses and GET I/O failures, is reported as
									// ACCESSERROR.
									if (response == null || response.isEmpty())
									{
										onError("ACCESSERROR");
									}
									else
									{
										if (response.equals("ERR") && !response.equals("="))
										{
											onError(response);
										}
										else
										{
											String[] items = response.split(",",0);
											parseItems(items);
										}
									}
								}
							};
			task.execute("start");
		}
		else
		{
			onError("NOTACCESS");
		}
	}
}
