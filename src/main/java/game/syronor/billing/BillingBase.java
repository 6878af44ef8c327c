/*
 * Shared base for BillingHandler implementations: it holds the owning activity and saves the last
 * download response in the "SyronorBilling" preferences, so a later client setup can reuse it.
 */
package game.syronor.billing;

import shop.BillingHandler;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class BillingBase implements BillingHandler {
	
	protected SyronorBillingBaseActivity activity;
	
	public BillingBase(SyronorBillingBaseActivity activity){
		this.activity = activity;
	}

	@Override
	public void onDestroy() {
	}
	/**
	 * Concatenates three IDs read from three preference files; each missing one adds an empty
	 * string.
	 */
	static protected String getUserKey(Context context) {

		SharedPreferences syronorPref = context.getSharedPreferences("syronorPref",
				Context.MODE_PRIVATE);
		SharedPreferences payPref = context.getSharedPreferences("PAYLIB_KEY",
				Context.MODE_PRIVATE);
		SharedPreferences packagePref = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		String k_id = syronorPref.getString("SYRONOR_ID", "");
		String uuid1 = payPref.getString("UUID_KEY", "");
		String uuid2 = packagePref.getString("SYRONOR_UUID", "");

		return k_id + uuid1 + uuid2;
	}
	
	protected String getDlResponse(){
		SharedPreferences settings = activity.getSharedPreferences("SyronorBilling",
				Context.MODE_PRIVATE);

		return settings.getString("DL_RESPONSE", "");
	}
	protected void setDlResponse(String res){
		SharedPreferences settings = activity.getSharedPreferences("SyronorBilling",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("DL_RESPONSE", res);
		// commit writes synchronously, so a following getDlResponse sees the new value.
		editor.commit();
	}
}
