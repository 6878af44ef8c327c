/*
 * Runs one HTTP GET or POST off the main thread through AsyncTask and hands the response body to
 * the subclass's onResult. The constructor opens the connection and sets timeouts and the user
 * agent. In the background, runInBackground calls onStart, sends the request with doGet or doPost,
 * stores the body in result and disconnects. onPostExecute then passes result to onResult on the
 * main thread, so each instance serves one request.
 */
package app.remote;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import game.syronor.billing.HttpHelper;

public abstract class HttpAsyncTask extends AsyncTask<String, Integer, Long>
{
	Context context;
	String url;
	public String result = "";
	/**
	 * Called on the main thread after the request, with the body, an empty string, or the failure
	 * text that doPost sets.
	 */
	public abstract void onResult(String result);
	boolean usePost;
	HashMap postParams;
	
    public HttpAsyncTask(Context context,String url, boolean usePost)
    {
		this.usePost = usePost;
		this.context = context;
        this.url = url;
		if (postParams == null) {
			postParams = new HashMap();
		}
		// The connection is opened here, before execute, so doGet and doPost find it ready;
		// runInBackground later closes it and sets it to null.
		openConnection();
    }

	protected Long runInBackground(String... params)
	{
		onStart();
        
		if (usePost) {
			result = doPost().toString();
		}
		else {
			result = doGet().toString();

		}
        disconnect();
		return null;
	}
	public void cancelRequest() {
		cancel(true);
	}
	@Override
	protected Long doInBackground(String[] request)
	{
		return runInBackground(request);
	}
	public void onStart(){}

    HttpURLConnection connection;
	public String doGet() {
        String responseStr = "";
        try
        {
            connection.setRequestMethod("GET");
            connection.connect();
            final int code = connection.getResponseCode();

            // A status of 400 or above leaves the result empty, and so does an I/O error caught
            // below, so callers see the same empty string for both.
            if (code < 400)
            {
                InputStream input = connection.getInputStream();
                InputStreamReader reader = new InputStreamReader(input);
                BufferedReader buffer = new BufferedReader(reader);
                StringBuilder stringBuilder = new StringBuilder();

                // readLine drops line breaks, so a body of several lines arrives joined into one
                // line.
                for (String line; (line = buffer.readLine()) != null;)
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

	public void openConnection()
	{
        disconnect();
		try {
			connection = (HttpURLConnection)new URL(url).openConnection();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The connect and read timeouts are each 10000 ms, ten seconds.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);

        // add UA
        String userAgent = new WebView(context).getSettings().getUserAgentString();
        connection.setRequestProperty("User-Agent", userAgent);
	}
    public void disconnect() {
        // disconnect connection from server
        if (connection != null)
        {
            connection.disconnect();
            connection = null;
        }
    }

	@Override
	protected void onPostExecute(Long aLong) {
		onFinished(aLong);
	}

	protected void onFinished(Long aLong) {
		// By this point the request has already run; the task is marked cancelled before the
		// result is delivered.
		cancelRequest();
        onResult(result);
	}


    public String doPost()
    {
        String responseStr = "";
        try
        {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
		    connection.setDoInput(true);

            byte[] outputBytes = HttpHelper.buildQuery(postParams).getBytes("UTF-8");

            OutputStream os = new DataOutputStream(connection.getOutputStream());
            os.write(outputBytes);
            // The body is written and the stream closed before connect and getResponseCode read
            // the reply.
            os.close();
            connection.connect();
            final int code = connection.getResponseCode();

            if (code < 400)
            {
                InputStream input = connection.getInputStream();
                InputStreamReader reader = new InputStreamReader(input);
                BufferedReader buffer = new BufferedReader(reader);
                StringBuilder stringBuilder = new StringBuilder();

                for (String line; (line = buffer.readLine()) != null;)
                {
                    stringBuilder.append(line);
                }

                responseStr = stringBuilder.toString();
                input.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();  
            // Unlike doGet, an I/O failure here yields the literal text IOException, so onResult
            // can tell it apart from an empty reply.
            responseStr = "IOException";
        }
        return responseStr;
    }
}
