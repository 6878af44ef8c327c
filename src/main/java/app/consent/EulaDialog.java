/*
 * Shows a dialog around a layout inflated once in the constructor, which has privacy-policy,
 * consent and close buttons. The privacy-policy button calls EulaActivity2.openPrivacyPolicy and
 * the consent button calls ConsentActivity.showNoticeDialog, and both then dismiss. The close
 * button only dismisses. show posts to the UI thread and builds a new AlertDialog around the same
 * view, unless one is already showing. The handlers reach the dialog through the field, so they
 * dismiss the dialog show built most recently.
 */
package app.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import courseconsent.ConsentLayoutIds;
import courseconsent.ConsentViewIds;
import game.syronor.eula2.ConsentActivity;
import game.syronor.eula2.EulaActivity2;

/**
 * ダイアログでのプライバシーポリシーの表示を行う。
 */
public class EulaDialog {
	private Activity activity;
	public AlertDialog dialog = null;
	public View view = null;

	/**
	 * コンストラクタ
	 * @param activity
	 */
	public EulaDialog(Activity activity) {
		this.activity = activity;

		// Inflated with the application context and no parent, so the view can be attached to each
		// new dialog.
		LayoutInflater factory = LayoutInflater.from(activity.getApplicationContext());
		view = factory.inflate(ConsentLayoutIds.eulaDialog, null);

		Button privacyPolicyButton = (Button) view.findViewById(ConsentViewIds.privacyPolicyButton);
		privacyPolicyButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				EulaActivity2.openPrivacyPolicy(activity);
				// Before the first show, dialog is null, and the click skips the dismiss.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		Button consentButton= (Button) view.findViewById(ConsentViewIds.consentButton);
		consentButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ConsentActivity.showNoticeDialog(activity);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		Button closeButton = (Button) view.findViewById(ConsentViewIds.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

	}
	
	/**
	 * EULAダイアログを表示する。
	 */
	public void show() {
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					return;
				}

				// A dismissed dialog still holds the view, so it is taken out before the next one.
				if (view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				// Each call builds a fresh dialog and replaces the field, so the button handlers
				// then target this one.
				dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setView(view)
				.create();
				dialog.show();
			}
		});
	}
}
