/*
 * Wraps HttpURLConnection for GET and POST. request blocks, encodes a parameter map as a query
 * string (in the URL for GET, in the body for POST), and returns an HttpResponse. Its success flag
 * is true only when the status is below 400 and the body was read. requestAsync runs request in an
 * AsyncTask started on the UI thread and delivers the result to a callback there; get is its GET
 * shortcut. Every exception except an unsupported method becomes an empty HttpResponse, so callers
 * check success.
 */
package game.syronor.billing;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLException;

public abstract class HttpHelper {
	/**
	 * Defaults are success false, body and headers null and statusCode 0; this empty form is
	 * returned on any caught exception.
	 */
	public static class HttpResponse {
		public boolean success = false;
		public boolean checked = false;
        public HashMap headers;
        public String body;
        public int statusCode;
    }

    /**
     * Used both to percent-encode query parts and to turn POST bodies into bytes.
     */
    public static String ENCODING = "UTF-8";

    public abstract static class ResponseCallback {
        public abstract void onResponse(HttpResponse response);
    }

    public static HttpResponse request(String method, String urlString, HashMap headers, HashMap parameters, String body) {
        HttpURLConnection connection = null;
        HttpResponse res = new HttpResponse();
        // The only exception request lets escape; it is thrown before any connection is opened.
        if (!method.equals("GET") && !method.equals("POST")) {
            throw new IllegalArgumentException("Not implemented Method");
        }

        try{

	        // Example: a base ending in /p with {lang=en} becomes /p?lang=en; without parameters
	        // the URL is used unchanged.
	        if (method.equals("GET") && parameters != null) {
	            urlString = urlString + "?" + HttpHelper.buildQuery(parameters);
	        }

            URL url = new URL(urlString);

            // コネクションを開く
            connection = (HttpURLConnection)url.openConnection();

            // リクエストメソッド
            connection.setRequestMethod(method);

            // リクエスト・レスポンス時のタイムアウト(ms)
            connection.setReadTimeout(10000);
            // Connect and read each time out after 10 seconds.
            connection.setConnectTimeout(10000);

            // リダイレクトは許可しない
            connection.setInstanceFollowRedirects(false);

            // メッセージボディの送信を許可
            connection.setDoOutput(method.equals("POST"));
            connection.setDoInput(true);

            // リクエストヘッダー設定
            if(headers != null){
            	Set<String> keySet = headers.keySet();
            	for(String key : keySet) {
                    connection.setRequestProperty(key, (String) headers.get(key));
            	}
            }

            // メッセージボディの書き込み
            if (method.equals("POST")) {
                byte[] writeBody = null;

                // For POST, parameters take precedence over body; if both are null no body is
                // written.
                if(parameters != null){
                	writeBody = HttpHelper.buildQuery(parameters).getBytes(ENCODING);
                }else if(body != null){
                	writeBody = body.getBytes(ENCODING);
                }

                if(writeBody != null){
	                OutputStream os = new DataOutputStream(connection.getOutputStream());
	                os.write(writeBody);
	                os.close();
                }
            }

    	} catch (SSLException e) {
    		if (connection != null) connection.disconnect();
    		return new HttpResponse();
    	} catch (IOException e) {
    		if (connection != null) connection.disconnect();
    		return new HttpResponse();
    	} catch (Exception e) {
    		if (connection != null) connection.disconnect();
    		return new HttpResponse();
    	}

        try{

            // Ignored if writing the POST body already opened the connection.
            connection.connect();

            // レスポンス取得
            res.statusCode = connection.getResponseCode();

            // レスポンスボディの読み込み
            if (res.statusCode < 400) {
                InputStream is = connection.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                StringBuilder builder = new StringBuilder();
                String line;
                // Lines are rejoined with "\n", so a non-empty body always ends in a newline and
                // CRLF becomes LF.
                while ((line = br.readLine()) != null) {
                    builder.append(line).append("\n");
                }
                String sResponse = builder.toString();
                is.close();

                Map<String, List<String>> map = connection.getHeaderFields();
                Iterator<String> iter = map.keySet().iterator();
                res.headers = new HashMap();

                while(iter.hasNext()) {
                    String key = iter.next();
                    // Only the first value of each header is kept; the status line appears under a
                    // null key, which HashMap accepts.
                    res.headers.put(key, map.get(key).get(0));
                }

                res.body = sResponse;
                res.success = true;
            }

    	} catch (SSLException e) {
    		return new HttpResponse();
    	} catch (IOException e) {
    		return new HttpResponse();
    	} catch (Exception e) {
    		return new HttpResponse();
    	} finally{
    		if (connection != null) {
    			connection.disconnect();
    		}
    	}
        return res;
    }

    public static void get(Activity activity, ResponseCallback callback, String urlString, HashMap headers, HashMap parameters){
       HttpHelper.requestAsync(activity, callback, urlString, "GET", headers, parameters, null);
    }
	

    /**
     * AsyncTask.execute must be called on the main thread, so it is posted through the activity;
     * with a null activity the caller must already be on it.
     */
    public static void requestAsync(final Activity activity, final ResponseCallback callback, final String urlString, final String method, final HashMap headers, final HashMap parameters, final String body) {

    	final AsyncTask<Void, Void, HttpResponse> task = new AsyncTask<Void, Void, HttpResponse>() {

            @Override
    		protected HttpResponse doInBackground(Void... arg0) {
            	return HttpHelper.request(method, urlString, headers, parameters, body);
    		}

            @Override
            protected void onPostExecute(HttpResponse result) {
                // onPostExecute runs on the main thread, so the callback can touch views.
                callback.onResponse(result);
                super.onPostExecute(result);
            }
        };
        
        if(activity != null){
        	activity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					task.execute((Void)null);
				}
        		
        	});
        }else{
        	task.execute((Void)null);
        }
    }
    
    /**
     * Example: {a="x y", b="1"} gives "a=x+y&b=1"; the order follows HashMap iteration, not
     * insertion.
     */
    public static String buildQuery(HashMap params){
    	Map<String, String> map = params;
    	String encode = HttpHelper.ENCODING;
    	   StringBuilder result = new StringBuilder();
    	    boolean first = true;
    	    for (Map.Entry<String, String> e: map.entrySet()) {
    	        if (first) {
    	            first = false;
    	        } else {
    	            result.append("&");
    	        }
    	        try {
    	            result.append(URLEncoder.encode(e.getKey(), encode));
    	            result.append("=");
    	            result.append(URLEncoder.encode(e.getValue(), encode));
    	        } catch (UnsupportedEncodingException ex) {
    	        }
    	    }
    	    return result.toString();
    }
    
	/**
	 * No active network counts as unavailable; otherwise the result is that network's connected
	 * state.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() != null) {
			return cm.getActiveNetworkInfo().isConnected();
		}
		return false;
	}
}
