/*
 * Fetches a confirmation page as HTML and hands it to the subclass through onPageLoaded. The
 * constructor reads the app's integer meta-data "syronorAdMobFlag" and then posts to the UI thread
 * to start an AsyncValueLoader. That loader's loadValue builds a query URL from the page version,
 * the package name and the flag, and runs an HTTP GET with a 5 s connect timeout and a 10 s read
 * timeout. On status 200 it reads the body line by line and passes the text to onPageLoaded from
 * its finally block. The subclass implements onPageLoaded and onPageError, and they are the only
 * way results come out of this class.
 */
package app.consent;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.common.AsyncValueLoader;
import app.common.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 利用規約・プライバシーポリシーページをダウンロードするためのクラス。
 */
public abstract class ConfirmationPageLoader {
	private Activity activity = null;
	private String pageVersion = "";
	private int adFlag = 0;
	private String packageName = "";

	public abstract void onPageLoaded(String html);
	public abstract void onPageError();
	
	/**
	 * 初期化
	 * @param activity
	 * @param pageVersion
	 */
	public ConfirmationPageLoader(Activity activity, String pageVersion) {
		this.activity = activity;
		this.pageVersion = pageVersion;
		this.packageName = activity.getPackageName();
		try {
			PackageManager pm = this.activity.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(this.packageName, PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// When the app declares no meta-data, ai.metaData is null and this call throws, so the
			// catch sets the flag to 0. An absent key also yields 0 through the default.
			adFlag = metaData.getInt("syronorAdMobFlag", 0);
		}catch(Exception e) {
			this.adFlag = 0;
		}
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				new AsyncValueLoader(ConfirmationPageLoader.this.activity) {
					@Override
					protected String loadValue() {
						// For example, version "3", package "a.b" and flag 1 give the query
						// "?page_ver=3&pname=a.b&ad=1".
						String url = "https://www.publisher.example/eula/confirmation_page/get_eula_confirmation_page.php?page_ver=" + pageVersion;
						url += "&pname=" + packageName;
						url += "&ad=" + adFlag;
						
						Logger.logMessage("vendorConsentGet","CONFIRMA_URL="+url);
						
						HttpURLConnection connection = null;
						StringBuffer response = null;
						try {
							connection = (HttpURLConnection)new URL(url).openConnection();
							connection.setUseCaches(false);
							connection.setConnectTimeout(5000);
							connection.setReadTimeout(10000);
							int status = connection.getResponseCode();
							// For any other status, response stays null and onPageLoaded is not
							// called.
							if (status == HttpURLConnection.HTTP_OK) {
								BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
								response = new StringBuffer();
								String line;
								while ((line = reader.readLine()) != null) {
									// readLine strips line endings, so each line is re-ended with
									// "\n". "\r\n" endings therefore become "\n", and a last line
									// without a terminator gains one.
									response.append(line + "\n");
								}
								reader.close();
								Logger.logMessage("vendorConsentGet",":" + response.toString());
							}
						} catch (ProtocolException pe) {
						} catch (Exception e) {
						} finally {
							if (connection != null) {
								connection.disconnect();
							}
							// 途中で失敗しても読み込めた分があれば通知する
							if (response != null) {
								// The page is delivered from inside loadValue, not through
								// onValueLoaded. An exception thrown before the status check
								// leaves response null, so nothing is delivered.
								onPageLoaded(response.toString());
							}
						}
						// The return value carries no page. Results travel only through the
						// abstract callbacks.
						return null;
					}
					@Override
					protected void onValueLoaded(String value) {
						onPageError();
					}
				}.startLoad();
			}
		});
	}
}
