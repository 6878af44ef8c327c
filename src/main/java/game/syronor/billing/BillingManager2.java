/*
 * Keeps billing state in the "SyronorBilling" shared preferences: point balance, entitled items,
 * monthly and daily counters, market and debug flag. Balance and entitled list are covered by a
 * SHA-256 hash of balance, items and package name. Every writer of those two keys calls updateHash
 * afterwards, and readers call isIntegrityValid, which treats a mismatch as an error and yields 0
 * or null. migrateLegacyPoints runs before balance reads and writes to fold older stored values
 * into POINT_NOW. launchPurchase and launchBilling resolve the market and start
 * SyronorBillingBaseActivity with it.
 */
package game.syronor.billing;

import shop.IntegerIds;
import shop.StringIds;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Base64;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BillingManager2
{

	/**
	 * Bytes come from getBytes with the platform default charset and serve as the AES key in
	 * decrypt.
	 */
	public final static byte[] aesKey = "PLACEHOLDER_KEY_".getBytes();

	/**
	 * Market codes are stored under "MARKET"; 0 means not chosen yet, and selectMarket turns it
	 * into one of these three.
	 */
	private final static int MARKET_STORE = 1;
	private final static int MARKET_STORE_TEIKOKU = 2;
	private final static int MARKET_STORE_AMAZON = 3;
	private static int status = -1;

	protected Context context;
	private static boolean debugEnabled = false;
	private static boolean purchaseStarted = false;

	//各種コールバックの通知先
	static BillingListener listener;

	public BillingManager2(Context context)
	{
		super();
		this.context = context;
	}

	public BillingManager2(Context context, int market, int maxPoint, boolean isDebug, boolean debugEnabled)
	{
		super();
		this.context = context;
		setMarket(market);
		setMaxPoint(maxPoint);
		BillingManager2.setDebugMode(isDebug, context);
		// debugEnabled is static, so this write affects every instance.
		this.debugEnabled = debugEnabled;
	}

	//旧データとの互換性のためのメソッド
	//旧形式のポイントの移行、SHA-256ハッシュの生成などをする。
	protected synchronized static void migrateLegacyPoints(final Context context)
	{
		// Both older entries are read, added together and removed. For example POINT 100 plus a
		// decrypted 50 gives 150, which then replaces POINT_NOW rather than being added to it.
		final SharedPreferences prefs = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		int point = 0;
		if (prefs.contains("POINT"))
		{
			point = prefs.getInt("POINT", 0);
			editor.remove("POINT");
			editor.commit();
		}
		if (prefs.contains("G3cRiLpIf8Xfd+WsSOtj9w=="))
		{
			String passText = prefs.getString("G3cRiLpIf8Xfd+WsSOtj9w==", "");
			if (!passText.equals(""))
			{
				// The stored text is decrypted to a decimal string before being parsed and added.
				point += Integer.parseInt(BillingManager2.decrypt(passText));
			}
			editor.remove("G3cRiLpIf8Xfd+WsSOtj9w==");
			editor.commit();
		}
		if (point > 0)
		{
			editor = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE).edit();
			editor.putInt("POINT_NOW", point);
			editor.commit();
			BillingManager2.updateHash(context);
		}
		// Creates the hash on the first call when none is stored yet, "non" being the missing-key
		// default.
		if (prefs.getString("256HASH_SYRONOR", "non").equals("non"))
		{
			BillingManager2.updateHash(context);
		}
	}

	public static void setListener(BillingListener listener)
	{
		BillingManager2.listener = listener;
	}

	protected static void setDebugMode(boolean state, Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("KB_IS_DEBUG", state);
		editor.commit();
	}

	protected static void setMonthlyLimit(int limit, Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("MONTHLY_LIMIT", limit);
		editor.commit();
	}

	protected static void setMonthlyPoint(int point, Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("MONTHLY_POINT", point);
		editor.commit();
	}

	protected static void setPlayPassDayLimit(int limit, Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("PLAYPASS_DAY_LIMIT", limit);
		editor.commit();
	}

	public static String sha256Hex(String s)
	{
		try
		{
			java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
			byte[] bytes = digest.digest(s.getBytes());
			// Signum 1 makes BigInteger read the digest as unsigned, so no minus sign appears;
			// %040x pads with zeros to at least 40 hex digits.
			return String.format("%040x", new java.math.BigInteger(1, bytes));
		}
		catch (Exception e)
		{
			// On failure a fixed string is returned, and callers store and compare it like any
			// other hash.
			return "HASH_ERR";
		}
	}

	public static void updateHash(final Context context)
	{
		final String hash = computeStateHash(context);
		SharedPreferences.Editor editor = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE).edit();
		editor.putString("256HASH_SYRONOR", hash);
		editor.commit();
	}

	/**
	 * Order is migrate, check hash, subtract, store, rehash. With 300 stored and point 120 the
	 * result is 180; a negative point adds, and no lower bound is kept, so the result can go below
	 * 0. On a hash mismatch it returns 0 and changes nothing.
	 */
	protected synchronized static int consumePoints(final int point, final Context context)
	{
		migrateLegacyPoints(context);
		if (!BillingManager2.isIntegrityValid(context))
		{
			return 0;
		}
		final SharedPreferences prefs = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE);
		final int current = prefs.getInt("POINT_NOW", 0);
		final int result = current - point;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("POINT_NOW", result);
		editor.commit();
		updateHash(context);
		return result;
	}

	public static void addEntitledItems(String[] items, Context context)
	{
		// Null means the hash check failed, and then nothing is written.
		HashSet<String> temp = getEntitledItems(context);
		if (temp != null)
		{
			for (String item : items)
			{
				temp.add(item);
			}
			// Joins the set with commas and stops before a trailing comma, so {a, b} becomes "a,b"
			// in whatever order the set yields.
			StringBuffer buf = new StringBuffer();
			int i = 0;
			for (String entitle : temp)
			{
				buf.append(entitle);
				i++;
				if (i == temp.size())
				{
					break;
				}
				buf.append(",");
			}
			SharedPreferences prefs = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("ENTITLED_ITEM", buf.toString());
			editor.commit();
			updateHash(context);
		}
	}

	/**
	 * Adds to the stored total without comparing it with the monthly limit.
	 */
	protected static void addMonthlyPoints(int point, Context context)
	{
		int temp = getMonthlyPoint(context);
		temp += point;
		setMonthlyPoint(temp, context);
	}

	protected static void addPlayPassLimit(int limit, Context context)
	{
		int currentLimit = getPlayPassDayLimit(context); //現在の上限値を取得
		currentLimit += limit; //上限値を加算
		setPlayPassDayLimit(currentLimit, context); //再度設定
	}

	/**
	 * Adds the points back, for example 180 becomes 230 for point 50.
	 */
	protected static int refundPoints(int point, Context context)
	{
		return BillingManager2.consumePoints(-point, context);
	}

	protected static boolean hasFreedomApp(Context context)
	{
		boolean freedomInstalled = false;
		List<String> freedomApps = Arrays.asList("cc.madkite.freedom");
		HashSet<String> installedApplications = getInstalledPackages(context);
		for (String freedomApp : freedomApps)
		{
			// Compares a fixed package name against the set of installed packages.
			if (installedApplications.contains(freedomApp))
			{
				freedomInstalled = true;
				break;
			}
		}
		return freedomInstalled;
	}

	public static void clearEntitlements(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ENTITLED_ITEM", "");
		editor.commit();
		updateHash(context);
	}

	public static boolean isIntegrityValid(Context context)
	{
		final SharedPreferences prefs = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE);
		String cachedHash = prefs.getString("256HASH_SYRONOR", "");
		if (cachedHash.equals(""))
		{
			// An empty stored hash counts as valid, so state written before the first updateHash
			// is accepted.
			return true;
		}
		final String nowHash = BillingManager2.computeStateHash(context);
		if (!cachedHash.equals(nowHash))
		{
			// Every failed check shows this toast, so getPointNow and getEntitledItems both show
			// it while the hash mismatches.
			Toast.makeText(context, "エラーを検知しました。", Toast.LENGTH_LONG).show();
			return false;
		}
		else
		{
			return true;
		}
	}

	private static String decrypt(String secretData)
	{
		String result;
		try
		{
			byte[] bytes = secretData.getBytes();
			bytes = Base64.decode(bytes, Base64.NO_WRAP);
			SecretKeySpec spec = new SecretKeySpec(aesKey, "AES");
			// Base64-decoded text is decrypted with the provider's default AES mode and padding;
			// any exception yields the text "Error".
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, spec);
			byte[] output = cipher.doFinal(bytes);
			result = new String(output);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "Error";
		}
		return result;
	}

	public static HashSet<String> getEntitledItems(Context context)
	{
		final SharedPreferences prefs = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE);
		if (!BillingManager2.isIntegrityValid(context))
		{
			return null;
		}
		final String entitles = prefs.getString("ENTITLED_ITEM", "");
		HashSet<String> result = new HashSet<String>();
		// An empty stored string splits into one empty element, which is kept in the returned set.
		String[] temp = entitles.split(",");
		for (String entitle : temp)
		{
			result.add(entitle);
		}
		return result;
	}

	private static HashSet<String> getInstalledPackages(Context context)
	{
		HashSet<String> installedPackages = new HashSet<String>();
		PackageManager pm = context.getPackageManager();
		// Only package names are kept from the returned application list.
		List<ApplicationInfo> packageList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packageList)
		{
			installedPackages.add(packageInfo.packageName);
		}
		return installedPackages;
	}

	protected static boolean isDebug(Context context)
	{
		final SharedPreferences prefs = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE);
		return prefs.getBoolean("KB_IS_DEBUG", false);
	}

	public static String computeStateHash(final Context context)
	{
		final SharedPreferences prefs = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE);
		final int point = prefs.getInt("POINT_NOW", 0);
		final String items = prefs.getString("ENTITLED_ITEM", "");
		final String packageName = context.getPackageName();
		// For balance 150, items "a,b" and package p the hashed text is "150:a,bp", so a change in
		// any of the three changes the hash.
		final String nowString = point + ":" + items + packageName;
		return sha256Hex(nowString);
	}

	protected static int getMonthlyLimit(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE);
		return prefs.getInt("MONTHLY_LIMIT", 0);
	}

	public static int getMonthlyPoint(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE);
		return prefs.getInt("MONTHLY_POINT", 0);

	}

	public static int getStatus()
	{
		return status;
	}

	public static int getPlayPassDayLimit(Context context)
	{
		final SharedPreferences prefs;
		prefs = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE);
		return prefs.getInt("PLAYPASS_DAY_LIMIT", 0);
	}

	public static boolean isPlayPassEntitled(Context context)
	{
		//Play Pass権利のチェックは、entitledセットに含まれているかで判定する。GoogleのAPIは利用しない。
		return (BillingManager2.getEntitledItems(context).contains(BillingManager2.getPlayPassItemId(context)) && !BillingManager2.getPlayPassItemId(context).equals(""));
	}

	protected static String getPlayPassItemId(Context context)
	{
		Resources resource = context.getResources();
		try
		{
			// A missing resource yields "", which isPlayPassEntitled treats as not entitled.
			return resource.getString(StringIds.playPassItemId);
		}
		catch (Exception e)
		{
			return "";
		}
	}

	protected static int getConfiguredLimit(Context context)
	{
		Resources resource = context.getResources();
		try
		{
			return resource.getInteger(IntegerIds.configuredLimit);
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	protected static void updateServerMonth(Date time, Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE);
		long timeStamp = prefs.getLong("SERVER_TIME", 0);
		Calendar calLast = Calendar.getInstance();
		calLast.setTime(new Date(timeStamp));
		Calendar calNow = Calendar.getInstance();
		calNow.setTime(time);
		SharedPreferences.Editor editor = prefs.edit();
		// Resets the monthly total when the given time falls in another month or year than the
		// stored one; the default stored 0 is the epoch, so a first call with a later month or
		// year resets it.
		if ((calLast.get(Calendar.MONTH) != calNow.get(Calendar.MONTH)) ||
			(calLast.get(Calendar.YEAR) != calNow.get(Calendar.YEAR)))
		{
			BillingManager2.setMonthlyPoint(0, context);
		}
		// The given time is stored on every call, whether or not a reset happened.
		editor.putLong("SERVER_TIME", time.getTime());
		editor.commit();
	}

	protected static void updateServerDay(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE);
		long timeStamp = prefs.getLong("SERVER_DAY_TIME", 0);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeStamp);
		Calendar calNow = Calendar.getInstance();
		// Uses the device clock, and the stored time changes only when the day differs, which also
		// resets the daily limit to 0.
		if ((cal.get(Calendar.MONTH) != calNow.get(Calendar.MONTH)) || (cal.get(Calendar.YEAR) != calNow.get(Calendar.YEAR)) || (cal.get(Calendar.DAY_OF_MONTH) != calNow.get(Calendar.DAY_OF_MONTH)))
		{
			BillingManager2.setPlayPassDayLimit(0, context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("SERVER_DAY_TIME", calNow.getTimeInMillis());
			editor.commit();
		}
	}

	public static interface BillingListener
	{
		public void onComplete();

		public void onPending(String message);

		public void onNotPaid();

		public void onError(String message);
	}

	//指定アイテムの購入画面を表示
	public void launchPurchase(String[] id)
	{
		// The market is resolved before the intent is built, so the MARKET extra carries the
		// resolved value.
		BillingManager2.purchaseStarted = false;
		selectMarket();
		Intent purchase = new Intent(context, SyronorBillingBaseActivity.class);
		purchase.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		purchase.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		purchase.putExtra("ITEM_ID", id);
		// Passes the calling context's class name to the started activity.
		purchase.putExtra("CLASS_NAME", context.getClass().getName());
		purchase.putExtra("MARKET", BillingManager2.this.getMarket());
		context.startActivity(purchase);
	}

	//購入画面を表示
	public void launchBilling()
	{
		BillingManager2.purchaseStarted = false;
		selectMarket();
		Intent purchase = new Intent(context, SyronorBillingBaseActivity.class);
		purchase.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		purchase.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		purchase.putExtra("CLASS_NAME", context.getClass().getName());
		purchase.putExtra("MARKET", BillingManager2.this.getMarket());
		context.startActivity(purchase);
	}

	public synchronized int setMarket(int value)
	{
		final SharedPreferences prefs = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("MARKET", value);
		editor.commit();
		// Returns the value read back after the commit.
		return prefs.getInt("MARKET", 0);
	}

	public synchronized int setMaxPoint(int value)
	{
		final SharedPreferences prefs = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("MAX_POINT", value);
		editor.commit();
		// 13000 is returned when no value is stored, the same default getMaxPoint uses.
		return prefs.getInt("MAX_POINT", 13000);
	}

	public void setPointNow(int value)
	{
		// Migrating first removes the older keys, so a later migration cannot replace the value
		// written here.
		migrateLegacyPoints(context);
		SharedPreferences.Editor editor = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE).edit();
		editor.putInt("POINT_NOW", value);
		editor.commit();

		//ハッシュを保存
		BillingManager2.updateHash(context);
	}

	//公開用のポイント利用メソッド
	public int spendPoints(final int point)
	{
		return BillingManager2.consumePoints(point, context);
	}

	public int restorePoints(final int point)
	{
		// Adds the points: restorePoints(50) is spendPoints(-50).
		return BillingManager2.this.spendPoints(-point);
	}

	//未設定(0)の場合はパッケージ名からマーケットを決める
	public void selectMarket()
	{
		int market = BillingManager2.this.getMarket();
		// Market 0 with "teikoku" in the package name becomes 2, stored 2 or 3 stays as is, and
		// everything else, including 0 with neither word, becomes 1.
		if ((market == 0 && context.getPackageName().contains("teikoku")) || market == MARKET_STORE_TEIKOKU)
		{
			BillingManager2.this.setMarket(MARKET_STORE_TEIKOKU);
		}
		else if ((market == 0 && context.getPackageName().contains("amazon")) || market == MARKET_STORE_AMAZON)
		{
			BillingManager2.this.setMarket(MARKET_STORE_AMAZON);
		}
		else
		{
			BillingManager2.this.setMarket(MARKET_STORE);
		}
	}

	public synchronized int getMarket()
	{
		final SharedPreferences prefs = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE);
		return prefs.getInt("MARKET", 0);
	}

	public synchronized int getMaxPoint()
	{
		final SharedPreferences prefs = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE);
		return prefs.getInt("MAX_POINT", 13000);
	}

	public int getPointNow()
	{
		migrateLegacyPoints(context);
		if (!BillingManager2.isIntegrityValid(context))
		{
			// Returns 0 when the hash check fails, not the stored balance.
			return 0;
		}
		final SharedPreferences prefs;
		prefs = context.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE);
		return prefs.getInt("POINT_NOW", 0);
	}
}
