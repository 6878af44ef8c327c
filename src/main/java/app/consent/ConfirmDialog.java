/*
 * Shows a light-themed confirmation alert whose positive button calls
 * ConsentActivity.resetAndStart with the held activity and whose negative button only closes it.
 * showDialog stores the title and message in fields before posting to the UI thread, and the
 * posted runnable reads those fields when it runs.
 */
package app.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import courseconsent.ConsentStringIds;
import game.syronor.eula2.ConsentActivity;

public class ConfirmDialog {
	private Activity activity;
	public AlertDialog dialog = null;

	public String title = null;
	public String message = null;

	/**
	 * Constructor
	 * @param activity
	 */
	public ConfirmDialog(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * 確認ダイアログを表示する。
	 */
	public void showDialog(String title, String message) {
		this.title = title;
		this.message = message;
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				// A dialog that is still on screen blocks a new one, so repeated calls show at
				// most one at a time.
				if (dialog != null && dialog.isShowing()) {
					return;
				}
				dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle(ConfirmDialog.this.title)
				.setMessage(ConfirmDialog.this.message)
				.setPositiveButton(activity.getString(ConsentStringIds.positiveButtonLabel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ConsentActivity.resetAndStart(activity);
					}
				})
				.setNegativeButton(activity.getString(ConsentStringIds.negativeButtonLabel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Nop
					}
				})
				.show();
			}
		});
	}
}
