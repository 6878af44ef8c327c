/*
 * Fetches the EULA page as HTML for a given version and package and hands it to the subclass
 * through onEulaLoaded. The constructor posts to the UI thread to start an AsyncValueLoader. That
 * loader's loadValue runs an HTTP GET with a 5 s connect timeout and a 10 s read timeout, and on
 * status 200 reads the body line by line. Delivery happens from loadValue's finally block. The
 * subclass implements onEulaLoaded and onEulaError, and they are the only output.
 */
package app.consent;

import android.app.Activity;

import app.common.AsyncValueLoader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 利用規約・プライバシーポリシーページをダウンロードするためのクラス。
 */
public abstract class EulaLoader {
	private Activity activity = null;
	private String eulaVersion = "";
	private String packageName = "";

	public abstract void onEulaLoaded(String html);
	public abstract void onEulaError();
	
	/**
	 * コンストラクタ
	 * @param activity
	 * @param eulaVersion
	 */
	public EulaLoader(Activity activity, String eulaVersion) {
		this.activity = activity;
		this.eulaVersion = eulaVersion;
		this.packageName = activity.getPackageName();
		
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				new AsyncValueLoader(EulaLoader.this.activity) {
					@Override
					protected String loadValue() {
						/* URLにアクセスし、responseに利用規約（eula）のHTMLを格納する */
						String url = "https://www.publisher.example/eula/confirmation_page/get_eula2.php?eula_ver=" + eulaVersion;
						// The query carries only the version and package, for example
						// "?eula_ver=2&pname=a.b".
						url += "&pname=" + packageName;
						HttpURLConnection httpConnection = null;
						StringBuffer response = null;
						try {
							httpConnection = (HttpURLConnection)new URL(url).openConnection();
							httpConnection.setUseCaches(false);
							httpConnection.setConnectTimeout(5000);
							httpConnection.setReadTimeout(10000);
							int status = httpConnection.getResponseCode();
							// For any other status, response stays null and onEulaLoaded is not
							// called.
							if (status == HttpURLConnection.HTTP_OK) {
								BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
								response = new StringBuffer();
								String line;
								while ((line = reader.readLine()) != null) {
									// readLine removes line endings, so each line gets "\n" back,
									// and "\r\n" becomes "\n".
									response.append(line + "\n");
								}
								reader.close();
							}
						} catch (ProtocolException pe) {
						} catch (Exception e) {
						} finally {
							if (httpConnection != null) {
								httpConnection.disconnect();
							}
							// 途中で失敗しても読み込めた分があれば通知する
							if (response != null) {
								// An exception before the status check leaves response null, so in
								// that case nothing is delivered.
								onEulaLoaded(response.toString());
							}
						}

						// The HTML never travels through this return value, only through
						// onEulaLoaded.
						return null;
					}
					
					@Override
					protected void onValueLoaded(String value) {
						onEulaError();
					}
				}.startLoad();
			}
		});
	}
}
