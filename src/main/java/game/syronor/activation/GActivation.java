/*
 * Runs the license check inside an activity. onCreate shows a blocking progress dialog and
 * prepares the checker on a background task, then starts the check from that task's onPostExecute,
 * so the checker is always built before it is used. Results arrive through LicenseCallback, which
 * stores the outcome in the shared activation preferences as an encoded "TRUE" or "FALSE" string
 * and then either returns to the caller or takes the failure path. onPause cancels both tasks and
 * dismisses the dialog, and onDestroy calls m on the checker. State is shared with
 * SyronorContainer through its static callback, license and auth mode.
 */
package game.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.android.vending.licensing.c_2;
import com.android.vending.licensing.d_2;
import com.android.vending.licensing.h_2;

import y0.LicenseResponse;
import y2.DeviceUtil;
import y2.ResourceIds;

public final class GActivation extends Activity {

	private c_2 licenseChecker;

	private d_2 licenseCallback;

	/**
	 * Locks the same class monitor as saveActivated and setGoogleNotActivated. A missing value
	 * means false, and only a decoded value exactly equal to "TRUE" means true.
	 */
	public static final boolean isGoogleActivated(Context context) {
		synchronized (GActivation.class) {
			SharedPreferences pre = context.getSharedPreferences(
					SyronorContainer.PREFERENCES_ACTIVATION, Activity.MODE_PRIVATE);
			String ikey = pre.getString(SyronorContainer.PREF_GOOGLE_ACTIVATION_IS_OK, null);
			if (ikey == null) {
				return false;
			}
			String r = DeviceUtil.decode(ikey);
			return r.equals("TRUE");
		}
	}

	/**
	 * Relies on prepareChecker having set licenseChecker; onCreate guarantees this by calling it
	 * from onPostExecute. The task is kept in checkTask so that onPause can cancel it.
	 */
	private void startCheck() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				licenseChecker.f(licenseCallback);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}
		};
		checkTask = (AsyncTask) task.execute((Void) null);
	}

	/**
	 * Chooses the key by starting with the embedded one and replacing it with the manifest
	 * meta-data "android.publickey" when that value is non-empty. A failure while reading the
	 * meta-data keeps the embedded key, and other failures are only logged.
	 */
	private void prepareChecker() {
		try {
			String public_key = "";
			licenseCallback = new LicenseCallback();
			public_key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0WwajI3C83fulyAqG85PRtWF8L9no6ENsx9iPdWAq3OCKZoEtESluAv49yTvMEB7NSUQND3h1XneSsNDlyv9rJO41PH2aBydhNytf5NOqINi5Yb+9PZLzjhoPTcnqZpLc60y9Pq811+ruLzF0zakz/ULPDUvqAKQj9xFXV7hDZfd3gOninLk/6lzxG78verb/Uu+ZHQslBFAPtvpF0pxtZ60sYzBLsq5ewdqyjVq70V1knHC5YthPpSzhnd9ZL5nj0Ky0XZQr1clQbXd/CnfcLuLFTeuOoYxmO5/JHdFGqUw1O96k4xEZz3sWU5q3HWkH43cNG9dW12BWNIrM6xcYwIDAQAB";
			try {
				// 128 is PackageManager.GET_META_DATA; without it, metaData would not be filled
				// in.
				Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), 128).metaData;
				String temp = metaData.getString("android.publickey");
				if (temp != null && !"".equals(temp)) {
					public_key = temp;
				}
			} catch (Exception ex) {
				Log.e("GActivation", "PrepareCheck" + ex.toString());
			}

			licenseChecker = new c_2(this,
					new h_2(), public_key);
		} catch (Exception ex) {
			Log.e("GActivation", "PrepareCheck" + ex.toString());
		}
	}
	public static final synchronized void setGoogleNotActivated(Context context) {
		SharedPreferences pre = context.getSharedPreferences(
				SyronorContainer.PREFERENCES_ACTIVATION, Activity.MODE_PRIVATE);
		SharedPreferences.Editor ed = pre.edit();
		String ikey = "FALSE";
		ed.putString(SyronorContainer.PREF_GOOGLE_ACTIVATION_IS_OK, DeviceUtil.encode(ikey));
		ed.commit();
	}

	/**
	 * The response argument is not read, and the method always returns 0.
	 */
	private static final long saveActivated(Context context, LicenseResponse response) {
		synchronized (GActivation.class) {
			SharedPreferences pre = context.getSharedPreferences(
					SyronorContainer.PREFERENCES_ACTIVATION, Activity.MODE_PRIVATE);
			SharedPreferences.Editor ed = pre.edit();
			String ikey = "TRUE";
			ed.putString(SyronorContainer.PREF_GOOGLE_ACTIVATION_IS_OK, DeviceUtil.encode(ikey));
			ed.commit();
			Log.e("認証","認証に成功したのでセーブを保存");
			return 0L;
		}
	}


	/**
	 * When the back key goes down, the task moves to the background and the event is reported as
	 * unhandled. Other back-key actions are consumed, so the back key never finishes this
	 * activity.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 押下されたKey種別を判定
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { // バックキーの場合
			if (event.getAction() == KeyEvent.ACTION_DOWN) { // ボタンを押した時
				this.moveTaskToBack(true);
				return false;
			}
			return true;
		}
		// バックキーの場合以外は通常処理
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Used after an application error: falls back on the previously stored flag. A stored TRUE is
	 * saved again and the user is returned to the caller; otherwise FALSE is written and the
	 * failure path is shown.
	 */
	public void onLicenseResult() {
		if (isGoogleActivated(this.getApplicationContext())) {
			saveActivated(GActivation.this, null);
			SyronorContainer.callback.onStart(GActivation.this);
			returnToCaller();
		} else {
			setGoogleNotActivated(this);
			SyronorContainer.callback.onStart(GActivation.this);
			showActivationDialog();
		}
	}

	/**
	 * a handles a refusal, b an approval and c an application error. Each one returns at once if
	 * the activity is finishing, so no dialog is touched after the user has left.
	 */
	private class LicenseCallback
			implements d_2 {
		@Override
		public void a() {
			Log.e("GActivation", "dontAllow");
			if (isFinishing()) {
				return;
			}
			GActivation.this.progressDialog.dismiss();

			GActivation.setGoogleNotActivated(SyronorContainer.getAppContext());
			GActivation.this.showActivationDialog();
		}

		@Override
		public void b(LicenseResponse response) {
			Log.e("GActivation", "allow");
			if (isFinishing()) {
				return;
			}
			if (response != null) {
				// Copies the response's license value into the container before anything else
				// reads it.
				SyronorContainer.license = response.license;
			}
			GActivation.this.progressDialog.dismiss();

			// Saves only when the container is initialized, because getAppContext dereferences the
			// context that init stores.
			if(SyronorContainer.isInitialized())GActivation.saveActivated(SyronorContainer.getAppContext(), response);
			SyronorContainer.ContainerCallback callback = SyronorContainer.callback;
			if (callback != null) {
				callback.onAllowed(GActivation.this);
			}
			GActivation.this.returnToCaller();
		}

		@Override
		public void c(d_2.a_2 applicationError) {
			Log.e("GActivation", "applicationError=" + applicationError);
			if (isFinishing()) {
				return;
			}
			GActivation.this.progressDialog.dismiss();
			GActivation.this.onLicenseResult();
		}
	}

	private void returnToCaller() {
		SyronorContainer.callback.returnToCaller(GActivation.this);
	}

	/**
	 * In Both mode a Google failure calls startActivation again. Because pendingActivation is now
	 * true, that call launches ActivationActivity. In every other mode the host's onStop hook runs
	 * and then dialog 0 is shown.
	 */
	public void showActivationDialog() {
		if (SyronorContainer.getAuthMode() == SyronorContainer.AuthMode.Both) {
			SyronorContainer.getInstance().startActivation();
		} else {
			SyronorContainer.callback.onStop(GActivation.this);
			GActivation.this.showDialog(0);
		}
	}

	private Handler handler;
	private AsyncTask initTask;
	private AsyncTask checkTask;
	public ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before anything else is done to the window.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		handler = new Handler();

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(ResourceIds.progressTitle));
		progressDialog.setMessage(getString(ResourceIds.progressMessage));
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();


		AsyncTask<Void, Void, Void> initTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				GActivation.this.prepareChecker();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				GActivation.this.startCheck();
			}
		};
		this.initTask = ((AsyncTask) initTask.execute((Void) null));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Log.e("GActivation", "DialogCode=" + id);
		Dialog dialog;
		switch (id) {
			case 0: {
				dialog = new AlertDialog.Builder(this)
						.setTitle(ResourceIds.dialogTitle)
						.setMessage(ResourceIds.dialogMessage)
						.setPositiveButton(ResourceIds.mailButton,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										SyronorContainer.sendSupportMail();
										if(SyronorContainer.isInitialized())SyronorContainer.callback.sendToBack(GActivation.this);
									}

								})
						.setNegativeButton(ResourceIds.closeButton,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if(SyronorContainer.isInitialized())SyronorContainer.callback.sendToBack(GActivation.this);
									}

								}).setCancelable(false).create();
				return dialog;
			}
			case 1:
			case 3:
			case 2: {
				if (id == 2) {
					returnToCaller();
				} else if (id == 1) {
					returnToCaller();
					returnToCaller();
				}
			}

			showActivationDialog();
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		if (licenseChecker != null) {
			licenseChecker.m();
		}

		super.onDestroy();
	}


	@Override
	protected void onPause() {
		if (this.checkTask != null) {
			// Interrupts a running task only when the activity is finishing. The fields are then
			// cleared so that a later pause does not cancel the same task again.
			this.checkTask.cancel(isFinishing());
		}
		this.checkTask = null;
		if (this.initTask != null) {
			this.initTask.cancel(isFinishing());
		}
		this.initTask = null;

		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		super.onPause();
	}
}
