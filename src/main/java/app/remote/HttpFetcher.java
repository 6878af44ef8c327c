/*
 * Performs one HTTP GET on a private single-thread executor and passes the response body to the
 * subclass's onResult on that worker thread. execute starts a request only while no executor is
 * held. The worker reads the body, reports it, and disconnects. It then shuts down and clears the
 * executor, so a later execute can start a new request.
 */
package app.remote;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * http get request binder<br/>
 */
public abstract class HttpFetcher
{
	public String url;
	public String result;
	HttpURLConnection connection;
	private Activity activity;
	boolean cacheEnabled;
	volatile ExecutorService executor;
	
	public HttpFetcher(Activity activity,String url, boolean cacheEnabled)
	{
		this.activity = activity;
		this.url = url;
		this.cacheEnabled = cacheEnabled;
	}
	private String readResponse()
	{
		String responseStr = "";
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("GET");
			connection.connect();
			final int code = connection.getResponseCode();
			// A status of 400 or above, or a caught I/O error, leaves the body as an empty string.
			if (code < 400)
			{
				InputStream input = connection.getInputStream();
				InputStreamReader reader = new InputStreamReader(input);
				BufferedReader buffer = new BufferedReader(reader);
				StringBuilder stringBuilder = new StringBuilder();
				String line;
				while ((line = buffer.readLine()) != null)
				{
					stringBuilder.append(line);
				}
				
				responseStr = stringBuilder.toString();
				input.close();
			}
		}
		catch (IOException e)
		{
			
		}
		return responseStr;
	}

	public abstract void onResult(String result);
	public void onStart(){}

	public void execute()
	{
		// A call made while a request is still running is ignored, because the executor field is
		// still set.
		if (executor == null)
		{
			executor = Executors.newSingleThreadExecutor();
			executor.execute(new Runnable() {
				public void run() {
					HttpFetcher.this.onStart();
					// Run heavy task
					result = readResponse();
					// onResult runs on the executor thread, not the UI thread, so any view updates
					// inside it must be posted to the main thread.
					onResult(result);
					// disconnect connection from server
					if (connection != null)
					{
						connection.disconnect();
						connection = null;
					}
					// Clearing executor lets a later execute call start a new request.
					executor.shutdown();
					executor = null;
				}
			});
		}
	}
	
}
