/*
 * Shows a web page in an overlay over an Android activity, either full screen or inside a given
 * parent, after first checking in the background that the page answers. open() runs an AsyncTask
 * that shows a progress dialog and sends a GET request. A status below 400 builds the views
 * through showPage(); a status of 400 or more, or any exception, shows an error alert instead. The
 * active flag blocks a second open() until close() or a failed check clears it, and onHide() is an
 * empty hook for subclasses run on both.
 */
package ui.overlay;

import shop.StringIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class WebOverlay {
	private Button closeButton;
	private WebView webView;
	private ProgressDialog progressDialog;
	private LinearLayout container;

	/**
	 * Held weakly so the overlay does not keep the activity alive; every method dereferences
	 * getActivity(), so the overlay must only be used while the activity lives.
	 */
	private WeakReference activityRef;
	private boolean active = false;

	public WebOverlay(Activity activity) {
		activityRef = new WeakReference<>(activity);
	}

	private Activity getActivity() {
		return (Activity)activityRef.get();
	}

	private void showPage(final ViewGroup parent) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				container = new LinearLayout(getActivity());
				container.setBackgroundColor(Color.BLACK);

				// With no parent, the overlay is added to the activity at full width and height.
				if(parent != null)
					parent.addView(container);
				else
					getActivity().addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				container.setOrientation(LinearLayout.VERTICAL);

				// Only a full-screen overlay gets its own close button
				if(parent == null) {
					closeButton = new Button(getActivity());
					closeButton.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							close();
						}
					});
					closeButton.setText(StringIds.close);
					container.addView(closeButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}

				// Arrow up and down scroll by half a page, since false means not jumping to the
				// top or bottom, and back closes the overlay; the key still reaches the
				// superclass.
				webView = new WebView(getActivity()) {
					@Override
					public boolean onKeyUp(int keyCode, KeyEvent event)
					{
						switch(keyCode) {
							case KeyEvent.KEYCODE_DPAD_UP:
								pageUp(false);
								break;
							case KeyEvent.KEYCODE_DPAD_DOWN:
								pageDown(false);
								break;
							case KeyEvent.KEYCODE_BACK:
								close();
								break;
						}
						return super.onKeyUp(keyCode, event);
					}
				};
				container.addView(webView);
				webView.loadUrl("https://www.game-publisher.example/asct/asct.html");
				webView.setFocusable(true);
				webView.requestFocus();
			}
		});
	}

	public void open(final ViewGroup parent) {
		if(active) return;
		active = true;
		new AsyncTask<Void, Void, Void>() {
			// Checks that the page is reachable before showing it
			protected Void fetch(Void... voids) {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL("https://www.game-publisher.example/asct/asct.html").openConnection();
					con.setRequestMethod("GET");
					con.connect();
					int status = con.getResponseCode();
					// Only the status is read; the WebView requests the page again to display it.
					con.disconnect();
					if (status >= 400) {
						onHide();
						active = false;
						showError(getActivity().getString(StringIds.connectionError));
					} else {
						showPage(parent);
					}
				} catch (Exception e) {
					e.printStackTrace();
					onHide();
					active = false;
					showError(getActivity().getString(StringIds.connectionError));
				}
				return null;
			}

			// Runs on the UI thread after fetch, dismissing the dialog from onPreExecute whether
			// the check passed or failed.
			protected void finish(Void v) {
				hideProgress();
				super.onPostExecute(v);
			}

			@Override
			protected Void doInBackground(Void... voids) {
				return fetch(voids);
			}

			@Override
			protected void onPostExecute(Void v) {
				finish(v);
			}

			@Override
			protected void onPreExecute() {
				showProgress(getActivity().getString(StringIds.loading));
				super.onPreExecute();
			}
		}.execute();
	}

	public void onHide(){}

	public void hideProgress() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(progressDialog !=null)
					progressDialog.dismiss();
				// Cleared so a later call does not dismiss the same dialog twice.
				progressDialog = null;
			}
		});
	}

	public void close(){
		// Repeat calls, or calls after a failed check, return at once, so onHide runs at most once
		// per open.
		if(!active) return;
		active = false;
		// Views are hidden, then the overlay is taken out and its page destroyed. Each may still be
		// null if close() runs before showPage() has built them.
		if(webView != null) {
			webView.setVisibility(View.GONE);
			webView.stopLoading();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
		}
		if(closeButton != null)closeButton.setVisibility(View.GONE);
		// The parent is either the view passed to open or the activity's content view.
		if(container != null) {
			container.setVisibility(View.GONE);
			((ViewGroup)container.getParent()).removeView(container);
		}
		// Destroyed only after the container holding it has been removed from the view tree.
		if(webView != null)webView.destroy();
		onHide();
	}

	public void showError(String msg) {
		// The builder is made on the calling thread and only show() is posted; OK has no listener,
		// so it just dismisses the alert.
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(msg);
		builder.setTitle("");
		builder.setPositiveButton("OK", null);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				builder.create().show();
			}
		});
	}

	public void showProgress(final String msg) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Dismissing any earlier dialog keeps only one on screen; it cannot be cancelled
				// by the user, so it stays until hideProgress.
				if(progressDialog != null)
					progressDialog.dismiss();
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage(msg);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
	}
}
