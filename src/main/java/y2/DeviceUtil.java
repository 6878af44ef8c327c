/*
 * Static helpers that read device facts from Android system services and the file system. Each
 * method stands alone, needs only a Context and keeps no state.
 */
package y2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.File;
import java.util.Date;

import syronor.hitpoint.folklorefree.BuildConfig;

/**
 * Device facts for the activation check and the support mail, and the encoding of the stored
 * activation flags (encode and decode round-trip).
 */
public abstract class DeviceUtil {

	public static String encode(String text) {
		// Uses the platform default charset and NO_WRAP, so the output has no line breaks and
		// decode restores the text on the same device.
		return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
	}

	public static String decode(String text) {
		// Malformed input makes Base64.decode throw IllegalArgumentException, which is not caught
		// here.
		return new String(Base64.decode(text, Base64.NO_WRAP));
	}

	public static boolean hasSimCard(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only the READY state counts; an absent, locked or unknown SIM gives false.
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** Needs the phone-state permission, which the app doesn't hold: callers get its SecurityException. */
	public static String getImei(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
	}

	public static String getImsi(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
	}

	public static String formatTime(Context context, long time) {
		Date date = new Date(time);
		// Uses the device's locale formats: the date, a space, then the time.
		return android.text.format.DateFormat.getDateFormat(context).format(date) + " "
				+ android.text.format.DateFormat.getTimeFormat(context).format(date);
	}

	public static boolean isRooted(Context context) {
		// Only checks for an su binary at two fixed paths.
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
	}

	/** Whether the context's package is signed with the same certificate as this app. */
	public static boolean isSignatureValid(Context context) {
		// SIGNATURE_MATCH requires both packages to be signed with the same certificates; any
		// other result gives false.
		return context.getPackageManager().checkSignatures(context.getPackageName(), BuildConfig.APPLICATION_ID)
				== PackageManager.SIGNATURE_MATCH;
	}

	public static String getMobileNetworkState(Context context) {
		return getNetworkState(context, ConnectivityManager.TYPE_MOBILE);
	}

	public static String getWifiState(Context context) {
		return getNetworkState(context, ConnectivityManager.TYPE_WIFI);
	}

	private static String getNetworkState(Context context, int type) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(type);
		// Returns the state name, such as CONNECTED, or NONE when the device reports no network of
		// that type.
		return info == null ? "NONE" : info.getState().toString();
	}
}
