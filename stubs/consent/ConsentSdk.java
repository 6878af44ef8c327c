package consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google's UMP consent SDK entry point (UserMessagingPlatform), under the names the
 * app calls. The consent manager keeps its status on the device; a form loads on the main looper
 * once an update has given the status.
 */
public class ConsentSdk {
  public interface LoadSuccessListener {
    void onLoaded(LoadedForm form);
  }

  public interface LoadFailureListener {
    void onFailure(ConsentError error);
  }

  public static ConsentManager getConsentManager(Context context) {
    return new ConsentManager(context);
  }

  public static void loadForm(Context context, final LoadSuccessListener success, final LoadFailureListener failure) {
    final ConsentManager manager = getConsentManager(context);
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (manager.getConsentStatus() == ConsentManager.UNKNOWN) {
          failure.onFailure(new ConsentError(ConsentError.INVALID_OPERATION));
        } else {
          success.onLoaded(new LoadedForm(manager));
        }
      }
    });
  }
}
