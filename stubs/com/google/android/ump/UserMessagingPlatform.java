package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google's UMP consent SDK entry point. The consent information keeps its status on the device; a form loads on the main looper
 * once an update has given the status.
 */
public class UserMessagingPlatform {
  public interface OnConsentFormLoadSuccessListener {
    void onConsentFormLoadSuccess(ConsentForm form);
  }

  public interface OnConsentFormLoadFailureListener {
    void onConsentFormLoadFailure(FormError error);
  }

  public static ConsentInformation getConsentInformation(Context context) {
    return new ConsentInformation(context);
  }

  public static void loadConsentForm(Context context, final OnConsentFormLoadSuccessListener success,
      final OnConsentFormLoadFailureListener failure) {
    final ConsentInformation information = getConsentInformation(context);
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (information.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
          failure.onConsentFormLoadFailure(new FormError(FormError.ErrorCode.INVALID_OPERATION));
        } else {
          success.onConsentFormLoadSuccess(new ConsentForm(information));
        }
      }
    });
  }
}
