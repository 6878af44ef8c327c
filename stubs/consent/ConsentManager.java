package consent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google's UMP ConsentInformation. Keeps the consent status (0 unknown, 1 not required,
 * 2 required, 3 obtained) in the app's preferences. An update answers on the main looper: it fails
 * without a network; else consent is required while not yet obtained for the EEA debug geography
 * or on a first run, and not required otherwise.
 */
public class ConsentManager {
  static final int UNKNOWN = 0, NOT_REQUIRED = 1, REQUIRED = 2, OBTAINED = 3;

  public interface UpdateSuccessListener {
    void onSuccess();
  }

  public interface UpdateFailureListener {
    void onFailure(ConsentError error);
  }

  private final SharedPreferences preferences;

  ConsentManager(Context context) {
    preferences = context.getSharedPreferences("consent_sdk", Context.MODE_PRIVATE);
  }

  public int getConsentStatus() {
    return preferences.getInt("status", UNKNOWN);
  }

  void setConsentStatus(int status) {
    preferences.edit().putInt("status", status).commit();
  }

  public boolean isConsentFormAvailable() {
    return getConsentStatus() == REQUIRED;
  }

  public void reset() {
    setConsentStatus(UNKNOWN);
  }

  public void requestUpdate(Activity activity, final RequestParams params, final UpdateSuccessListener success, final UpdateFailureListener failure) {
    ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    final boolean online = connectivity.getActiveNetworkInfo() != null;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (!online) {
          failure.onFailure(new ConsentError(ConsentError.INTERNET_ERROR));
          return;
        }
        int status = getConsentStatus();
        if (status != OBTAINED) {
          boolean eea = params.debugSettings != null && params.debugSettings.geography == DebugSettings.GEOGRAPHY_EEA;
          setConsentStatus(eea || status == UNKNOWN ? REQUIRED : NOT_REQUIRED);
        }
        success.onSuccess();
      }
    });
  }
}
