package consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Stand-in for Google's UMP ConsentForm: a plain dialog asking for consent to ads. Its button
 * records the consent as obtained; any dismissal is reported.
 */
public class LoadedForm {
  public interface DismissListener {
    void onDismissed(ConsentError error);
  }

  private final ConsentManager manager;

  LoadedForm(ConsentManager manager) {
    this.manager = manager;
  }

  public void show(Activity activity, final DismissListener listener) {
    new AlertDialog.Builder(activity)
        .setTitle("Ads and your data")
        .setMessage("This app shows ads. Do you consent to the use of your data for them?")
        .setPositiveButton("Consent", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            manager.setConsentStatus(ConsentManager.OBTAINED);
          }
        })
        .setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            listener.onDismissed(null);
          }
        })
        .show();
  }
}
