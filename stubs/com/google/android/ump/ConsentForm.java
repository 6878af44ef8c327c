package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Stand-in for Google's UMP ConsentForm: a plain dialog asking for consent to ads. Its button
 * records the consent as obtained; any dismissal is reported.
 */
public class ConsentForm {
  public interface OnConsentFormDismissedListener {
    void onConsentFormDismissed(FormError error);
  }

  private final ConsentInformation information;

  ConsentForm(ConsentInformation information) {
    this.information = information;
  }

  public void show(Activity activity, final OnConsentFormDismissedListener listener) {
    new AlertDialog.Builder(activity)
        .setTitle("Ads and your data")
        .setMessage("This app shows ads. Do you consent to the use of your data for them?")
        .setPositiveButton("Consent", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            information.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
          }
        })
        .setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            // Passes no error whether or not Consent was pressed; closing without it leaves the
            // stored status as it was.
            listener.onConsentFormDismissed(null);
          }
        })
        .show();
  }
}
