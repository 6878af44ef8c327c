/*
 * Persists consent data in a private SharedPreferences file named after the package plus
 * ".CONSENT_PARAMETERS". That file holds a status string of "key:value#" entries under
 * CONSENT_STATUS, consent and privacy-policy HTML stored per language, their versions, and a reset
 * flag. Each static method opens the file on every call. An instance instead copies the status
 * string into consentStatus when it is built. findEntry, hasConsent, saveConsent and removeConsent
 * work on that copy, and the two writers rewrite both the copy and storage. As a result, an
 * instance does not see status changes made after it was built by clearConsentStatus or by another
 * instance.
 */
package app.consent;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import app.common.LocaleUtil;
import app.common.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentStore {
	private Activity activity;
	private SharedPreferences preferences;
	/**
	 * A cached copy of CONSENT_STATUS that the instance methods read and rewrite in place of
	 * storage.
	 */
	private String consentStatus;

	/**
	 * Constructor
	 * @param activity
	 */
	public ConsentStore(Activity activity) {
		this.activity = activity;
		preferences = activity.getSharedPreferences(this.activity.getPackageName() + ".CONSENT_PARAMETERS", Activity.MODE_PRIVATE);

		// 保存されている同意ステータス読み込み
		consentStatus = preferences.getString("CONSENT_STATUS", "");
	}

	/**
	 * 設定された同意ステータスを取得する。
	 *
	 * @param activity
	 * @return
	 */
	public static String getConsentStatus(Activity activity) {
		// This uses the same file name as the constructor, so static and instance methods share
		// one store.
		SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName() + ".CONSENT_PARAMETERS", Activity.MODE_PRIVATE);

		return preferences.getString("CONSENT_STATUS", "");
	}

	/**
	 * keyで指定されたパラメータ設定値（save系メソッドで登録したもの）を取得する。
	 *
	 * @param activity
	 * @param key
	 * @return
	 */
	public static String findConsentEntry(Activity activity, String key) {
		String status = getConsentStatus(activity);
		// For example, "ad:1#pp:2#" splits into "ad:1" and "pp:2", because split drops the
		// trailing empty string. An empty status gives one empty element, which matches nothing.
		String consentState[] = status.split("#");
		for(int i=0; i < consentState.length; i++) {
			// The entry whose name is key, so key "ad" does not match "adx:1". The whole "key:value"
			// entry is returned, not just the value.
			if(consentState[i].indexOf(key + ":") ==0) {
				Logger.logMessage("consentSaveData","BINGO!! -->" + consentState[i]);
				return consentState[i];
			}
		}
		
		// Returns an empty string when no entry starts with key followed by ':'.
		return "";
	}

	/**
	 * 設定された同意文書HTMLを取得する。
	 * @param activity
	 * @return
	 */
	public static String getConsentHtml(Activity activity, String language) {
		SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName() + ".CONSENT_PARAMETERS", Activity.MODE_PRIVATE);
		// Each language has its own key, for example "CONSENT_HTML_en".
		return preferences.getString("CONSENT_HTML_" + language, "");
	}

	/**
	 * 設定された同意文書のバージョンを取得する。
	 * @param activity
	 * @return
	 */
	public static String getConsentVersion(Activity activity) {
		SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName() + ".CONSENT_PARAMETERS", Activity.MODE_PRIVATE);
		return preferences.getString("CONSENT_VERSION", "");
	}

	/**
	 * 設定された同意文書の言語を取得する。
	 * @param activity
	 * @return
	 */
	public static String getConsentLanguage(Activity activity) {
		/* Android端末の言語設定を取得する。 */
		Locale locale = LocaleUtil.getLocale(activity);
		String lang = locale.getLanguage();
		if (lang.equals("zh")) {
			String country = locale.getCountry();
			if (country.equals("TW") || country.equals("HK")) {
				// Chinese is mapped to "zh-Hant" only for Taiwan and Hong Kong; other regions keep
				// "zh".
				lang = "zh-Hant";
			}
		}
		Logger.logMessage("consentSaveData","1-language=" + lang);

		SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName() + ".CONSENT_PARAMETERS", Activity.MODE_PRIVATE);
		String status = preferences.getString("CONSENT_STATUS", "");
		// With no stored status, the device language is returned unchanged.
		if (status.equals("") == false) {
			/* 現在設定されている同意文書から対応言語を検索 */
			String consentState[] = status.split("#");
			// The match only checks that an entry starts with the language code, not with code
			// plus ':'. For example, device "fr" with status "en:1#" falls back to "en", and with
			// status "de:1#" it falls back to "ja".
			if (containsPrefix(consentState, lang) == false) {
				lang = "en";
				if (containsPrefix(consentState, "en") == false) {
					lang = "ja";
				}
			}
		}
		Logger.logMessage("consentSaveData","2-language=" + lang);
		return lang;
	}

	/**
	 * 設定されたプライバシーポリシー文書HTMLを取得する。
	 * @param activity
	 * @return
	 */
	public static String getPrivacyPolicyHtml(Activity activity, String language) {
		SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName() + ".CONSENT_PARAMETERS", Activity.MODE_PRIVATE);
		return preferences.getString("PP_HTML_" + language, "");
	}

	/**
	 * 設定されたプライバシーポリシー文書のバージョンを取得する。
	 * @param activity
	 * @return
	 */
	public static String getPrivacyPolicyVersion(Activity activity) {
		SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName() + ".CONSENT_PARAMETERS", Activity.MODE_PRIVATE);
		return preferences.getString("PP_VERSION", "");
	}

	/**
	 * 同意・未同意のステータスリセットの有無を判定する。
	 * @param activity
	 * @return
	 */
	public static Boolean isConsentReset(Activity activity) {
		SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName() + ".CONSENT_PARAMETERS", Activity.MODE_PRIVATE);
		// The key also embeds the package name, even though the file is already per package.
		String key = "CONSENT_RESET_" + activity.getPackageName();
		Boolean reset = preferences.getBoolean(key, false);
		return reset;
	}

	/**
	 * SharedPreferencesにステータスを保存する。
	 * @param status
	 */
	private void saveStatus(String status) {
		Logger.logMessage("consentSaveData","update -->" + status);
	
		Editor editor = preferences.edit();
		editor.putString("CONSENT_STATUS", status);
		editor.commit();
	}

	/**
	 * 同意・未同意のステータスリセットを設定する。
	 * @param activity
	 */
	public static void setConsentReset(Activity activity, Boolean reset) {
		SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName() + ".CONSENT_PARAMETERS", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		String key = "CONSENT_RESET_" + activity.getPackageName();
		editor.putBoolean(key, reset);
		editor.commit();
	}

	/**
	 * 同意・未同意のステータスリセットフラグをクリアする。
	 * @param activity
	 */
	public static void clearConsentReset(Activity activity) {
		setConsentReset(activity, false);
	}

	/**
	 * 同意・未同意のステータスリセットを設定する。
	 * @param activity
	 */
	public static void markConsentReset(Activity activity) {
		setConsentReset(activity, true);
	}

	/**
	 * Returns true at the first element that starts with prefix, and false for an empty array.
	 */
	private static boolean containsPrefix(String[] strArray, String prefix) {
		boolean result = false;
		for (int i = 0; i < strArray.length; i++) {
			if (strArray[i].startsWith(prefix)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 同意・未同意のステータスをクリアする。
	 * @param activity
	 */
	public static void clearConsentStatus(Activity activity) {
		SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName() + ".CONSENT_PARAMETERS", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// Only storage is cleared. ConsentStore instances built earlier keep their cached status.
		editor.putString("CONSENT_STATUS", "");
		editor.commit();
	}
	
	/**
	 * 端末の言語が同意文書のバージョン情報に含まれなければ英語、英語も無ければ日本語を返す。
	 * @param activity
	 */
	public static String resolveConsentLanguage(Activity activity) {
		/* Android端末の言語設定を取得する。 */
		Locale locale = LocaleUtil.getLocale(activity);
		String lang = locale.getLanguage();
		if (lang.equals("zh")) {
			String country = locale.getCountry();
			if (country.equals("TW") || country.equals("HK")) {
				lang = "zh-Hant";
			}
		}

		String consentVersion = getConsentVersion(activity);
		// This is a substring test on the whole version string rather than on parsed entries. For
		// example, device "fr" with a version containing "en" but not "fr" yields "en", and with
		// neither it yields "ja".
		if (consentVersion.indexOf(lang) != -1) {
			/* 端末と同じ言語だからそのまま利用できる。 */
		} else {
			/* 端末と違う言語だから言語表示を切り替え */
			lang = "en";
			if (consentVersion.indexOf("en") == -1) {
				lang = "ja";
			}
		}

		return lang;
	}
	
	/**
	 * 既に同意の有無を判定する。引数で指定したキーが存在しているかで判断する。
	 * @param key
	 * @return
	 */
	public Boolean hasConsent(String key) {
		Boolean found = false;
		// findEntry returns either one entry without '#' or an empty string, so element 0 is that
		// result. For an empty result, indexOf(key) is -1 for any non-empty key, giving false.
		String consentState[] = findEntry(key).split("#");
		if( consentState[0].indexOf(key) ==0) found = true;
		return found;
	}

	/**
	 * keyで指定されたパラメータ設定値（save系メソッドで登録したもの）を取得する。
	 *
	 * @param key
	 * @return
	 */
	public String findEntry(String key) {
		// Same matching as findConsentEntry, but on the cached copy rather than storage.
		String consentState[] = consentStatus.split("#");
		for(int i=0; i < consentState.length; i++) {
			// Requires key followed by ':' at the start, so key "ad" does not match "adx:1". The
			// whole entry is returned.
			if(consentState[i].indexOf(key + ":") ==0) {
				Logger.logMessage("consentSaveData","BINGO!! -->" + consentState[i]);
				return consentState[i];
			}
		}
		
		return "";
	}

	/**
	 * 同意文書HTMLを登録する。
	 * @param html 同意文書HTML
	 */
	public void saveConsentHtml(String html, String language) {
		Logger.logMessage("consentSaveData","KEY_CODE="+"CONSENT_HTML_" + language);
		Logger.logMessage("consentSaveData","SaveConsentFormPage="+html);
	
		Editor editor = preferences.edit();
		editor.putString("CONSENT_HTML_" + language, html);
		editor.commit();
	}

	/**
	 * 同意文書のバージョンを登録する。
	 * @param version バージョン
	 */
	public void saveConsentVersion(String version) {
		Logger.logMessage("consentSaveData","SaveConsentFormVersion="+version);
	
		Editor editor = preferences.edit();
		editor.putString("CONSENT_VERSION", version);
		editor.commit();
	}
	
	/**
	 * 入力値を保存する。
	 *
	 * @param key 保存名
	 * @param input 入力値。
	 */
	public void saveConsent(String key, String input) {
		// Clears the entries named key, leaving "adx:..." when saving "ad". A '#' in key or input
		// splits the value into separate entries on the next read.
		removeConsent(key);
		// removeConsent has already rewritten consentStatus without key, so this split sees no old
		// entry for it.
		String consentState[] = consentStatus.split("#");
		// Arrays.asList is fixed-size, so it is copied into an ArrayList before add.
		List<String> entries = new ArrayList<String>( Arrays.asList(consentState) );
		entries.add(key + ":" + input);
		Logger.logMessage("consentSaveData","save -->" + key + ":" + input);
		String content = "";
		for(int i=0; i < entries.size(); i++) {
			// Skips empty elements, such as the single "" that an empty status splits into. For
			// example, "ad:1#pp:2#" saved with ("ad","0") becomes "pp:2#ad:0#".
			if( !entries.get(i).equals("") ) {
				content = content + entries.get(i) + "#";
			}
		}
		Logger.logMessage("consentSaveData","update -->" + content);
		consentStatus = content;
		// Storage is written twice per save: once inside removeConsent and once here.
		saveStatus(content);
	}

	/**
	 * プライバシーポリシー文書HTMLを登録する。
	 * @param html プライバシーポリシー文書HTML
	 */
	public void savePrivacyPolicyHtml(String html, String language) {
		Logger.logMessage("consentSaveData","KEY_CODE="+"PP_HTML_" + language);
		Logger.logMessage("consentSaveData","SavePPFormPage="+html);
	
		Editor editor = preferences.edit();
		editor.putString("PP_HTML_" + language, html);
		editor.commit();
	}

	/**
	 * プライバシーポリシーのバージョンを登録する。
	 * @param version バージョン
	 */
	public void savePrivacyPolicyVersion(String version) {
		Logger.logMessage("consentSaveData","SavePPFormVersion="+version);
	
		Editor editor = preferences.edit();
		editor.putString("PP_VERSION", version);
		editor.commit();
	}

	/**
	 * keyとメッセージを削除する。
	 *
	 * @param key
	 * @return
	 */
	public Boolean removeConsent(String key) {
		Boolean removed = false;
		String consentState[] = consentStatus.split("#");
		for(int i=0; i < consentState.length; i++) {
			Logger.logMessage("consentSaveData","consentState["+ i +"]="+consentState[i]);
			// Removes every entry named key, not just the first. Storage is rewritten even when
			// nothing matched.
			if(consentState[i].indexOf(key + ":") ==0) {
				Logger.logMessage("consentSaveData","BING!! -->" + consentState[i]);
				consentState[i] = "";
				removed = true;
			}
		}
		String content = "";
		for(int i=0; i < consentState.length; i++) {
			if( !(consentState[i].equals("")) ) {
				// Rebuilding keeps every remaining entry followed by '#', matching the format that
				// split expects on the next read.
				content = content + consentState[i] +"#";
			}
		}
		
		consentStatus = content;
		saveStatus(content);
		return removed;
	}
}
