/*
 * Decides whether a stored device activation is still valid. It compares encoded device
 * identifiers with the values saved in the shared activation preferences, and requires a positive
 * saved checksum before it trusts the stored success flag; SyronorContainer calls isActivated for
 * the Syronor and Both modes.
 */
package game.syronor.activation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import y2.DeviceUtil;

public abstract class ActivationActivity extends Activity {

	/**
	 * Last checksum read from preferences. It is only assigned when the identifier comparisons
	 * before it succeed, because && short-circuits.
	 */
	private static long lastCrc;

	public static boolean isActivated(Context context) {


		try {
			SharedPreferences pre = context.getSharedPreferences(
					SyronorContainer.PREFERENCES_ACTIVATION, Activity.MODE_PRIVATE);

			boolean result = false;
			if (DeviceUtil.hasSimCard(context)) {
				// With a SIM present, both the IMEI and the IMSI must match. Without one, only the
				// IMEI is compared.
				result = (DeviceUtil.encode(DeviceUtil.getImei(context)).equals(
						pre.getString(SyronorContainer.PREF_SYRONOR_IMEI, "")))
						&& (DeviceUtil.encode(DeviceUtil.getImsi(context)).equals(
						pre.getString(SyronorContainer.PREF_SYRONOR_IMSI, "")))
						&& ((ActivationActivity.lastCrc = pre.getLong(
						SyronorContainer.PREF_SYRONOR_CRC, 0L)) > 0L) ?
						pre.getBoolean(SyronorContainer.PREF_SYRONOR_ACTIVATION_IS_OK, false) : false;
			} else {
				result = (DeviceUtil.encode(DeviceUtil.getImei(context)).equals(
						pre.getString(SyronorContainer.PREF_SYRONOR_IMEI, "")))
						&& ((ActivationActivity.lastCrc = pre.getLong(
						SyronorContainer.PREF_SYRONOR_CRC, 0L)) > 0L) ?
						pre.getBoolean(SyronorContainer.PREF_SYRONOR_ACTIVATION_IS_OK, false) : false;
			}

			return result;
		} catch (Exception ex) {
			// Any exception, such as a missing permission while reading identifiers, counts as not
			// activated.
			Log.e("Acme Activation", "check preference" + ex.toString());
		}
		return false;
	}
}
